package com.telvaza.multitallycounterpro.DataMining;

import android.content.Context;

import com.telvaza.multitallycounterpro.Counter;
import com.telvaza.multitallycounterpro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the summary export as CSV text, one list entry per line, with every row padded to four
 * comma-separated columns.
 */
public class CsvProcess {
    List<String> csv = new ArrayList<>();

    public CsvProcess(ArrayList<Counter> countersHolder, // Holder contains (Name | Count | Weight)
                      String[] statisticsNameArray, // Statistics Name
                      double[] vsArray, // Statistics Values of Count
                      double[] wsArray, // Statistics Values of Weighted Count
                      Context c)
    {
        String titleSummary = c.getString(R.string.main_bt_summary);
        String titleName = c.getString(R.string.summary_tv_title_name);
        String titleValue = c.getString(R.string.summary_tv_title_value);
        String titleMultiplier = c.getString(R.string.summary_tv_title_multiplier);
        String titleMultiplied = c.getString(R.string.summary_tv_title_multiplied_value);
        String titleStatistics = c.getString(R.string.summary_tv_subtitle_statistics);

        String multiplierString;
        String multipliedString;
        String line;

        // The trailing empty fields pad the title to the same four columns as the data rows.
        csv.add(titleSummary+", , ,");
        csv.add(titleName+", "+titleValue+", "+titleMultiplier+", "+titleMultiplied);

        // Summary Table Child Rows
        for (int i = 0; i < countersHolder.size(); i++){
            // toPlainString keeps large or tiny values out of exponent form, and stripping zeros
            // turns 2.500 into 2.5.
            multiplierString = countersHolder.get(i).getCountersMultiplier().stripTrailingZeros().toPlainString();
            // Print zero instead of zero with a huge fraction
            if(Double.parseDouble(multiplierString) == 0){
                multiplierString = "0";
            }
            multipliedString = countersHolder.get(i).getCountersWeighted().stripTrailingZeros().toPlainString();
            // Print zero instead of zero with a huge fraction
            if(Double.parseDouble(multipliedString) == 0){
                multipliedString = "0";
            }

            line = "";

            // Quoting keeps a comma inside a counter name in a single field; a quote inside is
            // doubled.
            line +=           "\""+countersHolder.get(i).getCountersName().replace("\"", "\"\"")+"\"";
            line += ", "+     String.valueOf(countersHolder.get(i).getCountersCount());
            line += ", "+     multiplierString;
            line += ", "+     multipliedString;

            csv.add(line);
        }

        // Split Summary and Statistics
        csv.add(", , ,");
        csv.add(titleStatistics+", , ,");
        csv.add(", "+titleValue+", , "+titleMultiplied);

        String vs;
        String ws;

        // Statistics Table Rows
        for (int i = 0; i< statisticsNameArray.length; i++){
            // BigDecimal.valueOf takes the double's shortest decimal form, so a mean of 0.1
            // prints as 0.1. vsArray and wsArray must be at least as long as statisticsNameArray.
            vs = BigDecimal.valueOf(vsArray[i]).stripTrailingZeros().toPlainString();
            // Print zero instead of zero with a huge fraction
            if(Double.parseDouble(vs) == 0){
                vs = "0";
            }
            ws = BigDecimal.valueOf(wsArray[i]).stripTrailingZeros().toPlainString();
            // Print zero instead of zero with a huge fraction
            if(Double.parseDouble(ws) == 0){
                ws = "0";
            }

            line = "";

            line +=   statisticsNameArray[i];
            line += ", "+vs;
            // The empty third field keeps the weighted value under the multiplied-value column of
            // the summary table.
            line += ", , ";
            line += ws;

            csv.add(line);
        }
    }
}
