/*
 * Builds three counters through their edit dialogs, opens the summary, and checks both tables row
 * by row as well as the CSV text the Share button sends; MendedSlipsTest reuses rows. In the
 * summary dialog the negative button shares and the positive one saves, which the free build
 * refuses.
 */
package com.telvaza.multitallycounterfree;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 15: the Summary with its tables, Share CSV and the refused Save CSV. */
public class SummaryTest extends FreeAppBase {

    /** Each row of a summary table as "name|value|multiplier|multiplied", cells joined. */
    static List<String> rows(int tableId) {
        TableLayout table = field(tableId);
        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip each table's header row.
        for (int i = 1; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            // Integer and fraction parts sit in separate views and are joined directly, so 0.5
            // reads as one value.
            rows.add(text(row, R.id.tvChildName) + "|" + text(row, R.id.tvChildValueInteger)
                    + text(row, R.id.tvChildValueFraction) + "|" + text(row, R.id.tvChildMultiplierInteger)
                    + text(row, R.id.tvChildMultiplierFraction) + "|" + text(row, R.id.tvChildMultipliedValueInteger)
                    + text(row, R.id.tvChildMultipliedValueFraction));
        }
        return rows;
    }

    private void summary() {
        View button = activity.findViewById(R.id.btSummary);
        button.performClick();
        idle();
    }

    /** Three counters: "Red, big" 1 ×0.5, Item 2 3 ×0, Item 3 5 ×0.2. */
    private void threeCounters() {
        start();
        // Two more counters make three, one for each row of values below.
        addSeveral("2");
        String[][] values = {{"1", "0.5"}, {"3", "0"}, {"5", "0.2"}};
        for (int i = 0; i < 3; i++) {
            wrench(i);
            // Only the first name holds a comma, which the CSV must quote.
            if (i == 0) {
                type(R.id.etName, "Red, big");
            }
            type(R.id.etCount, values[i][0]);
            click(R.id.cbMultiplier);
            type(R.id.etMultiplier, values[i][1]);
            press(Dialog.BUTTON_POSITIVE);
        }
    }

    private String sharedCsv() {
        press(Dialog.BUTTON_NEGATIVE);
        // Share goes through a chooser wrapping a plain ACTION_SEND whose text extra carries the
        // CSV.
        Intent chooser = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void summaryTablesShareCsvAndSaveCsvIsAProFeature() {
        threeCounters();
        summary();
        assertEquals("Summary", title());
        // The multiplied values are 1 times 0.5, 3 times 0 and 5 times 0.2.
        assertEquals(List.of("Red, big|1|\u00D70.5|0.5", "Item 2|3|\u00D70.0|0.0", "Item 3|5|\u00D70.2|1.0"),
                rows(R.id.basicSummaryTable));
        // The sum is 1+3+5 = 9 and 0.5+0+1.0 = 1.5; the range is 5-1 = 4 and 1.0-0 = 1.0; the mean
        // and the median are 3 and 0.5.
        assertEquals(List.of("Sum|9||1.5", "Max|5||1.0", "Min|1||0.0", "Range|4||1.0", "Mean|3||0.5",
                "Median|3||0.5", "Standard Deviation|2||0.5"), rows(R.id.statisticsSummaryTable));

        assertTrue(sharedCsv().startsWith("Summary, , ,\n"));

        press(Dialog.BUTTON_POSITIVE);
        assertEquals("Save CSV", title());
        assertEquals("This action is only available in Pro version.", message());
    }

    /** The CSV rows: quoted names, zero written as 0, statistics from the same figures. */
    @Test
    public void shareCsvSendsOneRowPerCounterAndPerStatistic() {
        threeCounters();
        summary();
        // Zeros and whole results lose their fraction here, so 0.0 becomes 0 and 1.0 becomes 1,
        // unlike in the tables, and the comma in Red, big stays inside quotes.
        assertEquals("Summary, , ,\n"
                + "Name, Value, Multiplier, Multiplied Value\n"
                + "\"Red, big\", 1, 0.5, 0.5\n"
                + "\"Item 2\", 3, 0, 0\n"
                + "\"Item 3\", 5, 0.2, 1\n"
                + ", , ,\n"
                + "Statistics, , ,\n"
                + ", Value, , Multiplied Value\n"
                + "Sum, 9, , 1.5\n"
                + "Max, 5, , 1\n"
                + "Min, 1, , 0\n"
                + "Range, 4, , 1\n"
                + "Mean, 3, , 0.5\n"
                + "Median, 3, , 0.5\n"
                + "Standard Deviation, 2, , 0.5\n", sharedCsv());
    }
}
