/*
 * Builds the summary export as a list of text rows, kept in the csv field for the caller to read
 * after construction. The rows are a title row and a header row, then one row per counter (name,
 * count, multiplier, multiplied value), then a blank row. A statistics title and header follow,
 * then one row per statistic name, paired by index with the value and multiplied arrays. Every row
 * has four fields joined by ", ", so title and blank rows are padded with empty fields to keep the
 * column count the same.
 */
package com.telvaza.multitallycounterfree.DataMining;

import android.content.Context;

import com.telvaza.multitallycounterfree.R;
import com.telvaza.multitallycounterpro.Counter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CsvProcess {
    /**
     * Each element is one finished row with no line terminator, stored in output order.
     */
    List<String> csv = new ArrayList<>();

    public CsvProcess(ArrayList<Counter> countersHolder, String[] statisticsNameArray, double[] vsArray, double[] wsArray,
                      Context context) {
        String titleSummary = context.getString(R.string.main_bt_summary);
        String titleName = context.getString(R.string.summary_tv_title_name);
        String titleValue = context.getString(R.string.summary_tv_title_value);
        String titleMultiplier = context.getString(R.string.summary_tv_title_multiplier);
        String titleMultiplied = context.getString(R.string.summary_tv_title_multiplied_value);
        String titleStatistics = context.getString(R.string.summary_tv_subtitle_statistics);

        csv.add(titleSummary + ", , ,");
        csv.add(titleName + ", " + titleValue + ", " + titleMultiplier + ", " + titleMultiplied);

        for (int i = 0; i < countersHolder.size(); i++) {
            String multiplierString = countersHolder.get(i).getCountersMultiplier().stripTrailingZeros().toPlainString();
            // Any zero left after stripping is normalised to plain 0, so the column never shows a
            // form such as 0.000.
            if (Double.parseDouble(multiplierString) == 0) {
                multiplierString = "0";
            }
            String multipliedString = countersHolder.get(i).getCountersWeighted().stripTrailingZeros().toPlainString();
            if (Double.parseDouble(multipliedString) == 0) {
                multipliedString = "0";
            }
            String line = "";
            // Quoting keeps a comma inside a counter name in one field; a quote inside is doubled.
            line += "\"" + countersHolder.get(i).getCountersName().replace("\"", "\"\"") + "\"";
            line += ", ";
            line += String.valueOf(countersHolder.get(i).getCountersCount());
            line += ", ";
            line += multiplierString;
            line += ", ";
            line += multipliedString;
            csv.add(line);
        }

        csv.add(", , ,");
        csv.add(titleStatistics + ", , ,");
        csv.add(", " + titleValue + ", , " + titleMultiplied);

        // The name array drives the loop, so vsArray and wsArray need at least as many entries,
        // matched by index.
        for (int i = 0; i < statisticsNameArray.length; i++) {
            // BigDecimal.valueOf takes the double's shortest decimal form, so 0.1 is written as 0.1.
            String vs = BigDecimal.valueOf(vsArray[i]).stripTrailingZeros().toPlainString();
            if (Double.parseDouble(vs) == 0) {
                vs = "0";
            }
            String ws = BigDecimal.valueOf(wsArray[i]).stripTrailingZeros().toPlainString();
            if (Double.parseDouble(ws) == 0) {
                ws = "0";
            }
            String line = "";
            line += statisticsNameArray[i];
            line += ", ";
            line += vs;
            // The empty third field leaves the multiplier column blank on statistics rows.
            line += ", , ";
            line += ws;
            csv.add(line);
        }
    }
}
