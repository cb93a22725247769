/*
 * Robolectric tests for job 15, which builds three counters and checks the Summary dialog's tables
 * and shared CSV row by row, and job 16, which checks the About dialog and its screen-view
 * tracking. Both start the activity first and use the AppBase helpers.
 */
package com.telvaza.multitallycounterpro;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15 and 16: the Summary with its CSV, and About. */
@RunWith(RobolectricTestRunner.class)
public class SummaryJobsTest extends AppBase {

    @Test
    public void job15_summaryTableStatisticsAndShareCsv() {
        start();
        // Counts 1, 2 and 6 give sum 9, max 6, min 1, range 5, mean 3 and median 2; with a
        // multiplier of 1 the multiplied values are the same.
        plus(0, 1);
        several(R.id.action_add_multiple, "2");
        plus(1, 2);
        setCount(2, "6");
        Dialog d = summary();
        assertEquals("Summary", shadowOf(d).getTitle());
        // Fractions are padded to the longest one (the deviation's), so the points line up.
        String zeros = "|.0000000000000000";
        assertEquals("Item 1|1||×1||1" + zeros, row(d, R.id.basicSummaryTable, 1));
        assertEquals("Item 3|6||×1||6" + zeros, row(d, R.id.basicSummaryTable, 3));
        String[] stats = {"Sum|9", "Max|6", "Min|1", "Range|5", "Mean|3", "Median|2"};
        for (int i = 0; i < stats.length; i++) {
            assertEquals(stats[i] + zeros + "|||" + stats[i].split("\\|")[1] + zeros, row(d, R.id.statisticsSummaryTable, i + 1));
        }
        assertTrue(row(d, R.id.statisticsSummaryTable, 7).startsWith("Standard Deviation|2|.64575131106459"));

        String[] csv = sharedCsv(d).split("\n");
        assertEquals("Summary, , ,", csv[0]);
        assertEquals("Name, Value, Multiplier, Multiplied Value", csv[1]);
        assertEquals("\"Item 1\", 1, 1, 1", csv[2]);
        assertEquals("\"Item 2\", 2, 1, 2", csv[3]);
        assertEquals("\"Item 3\", 6, 1, 6", csv[4]);
        assertEquals(", , ,", csv[5]);
        assertEquals("Statistics, , ,", csv[6]);
        assertEquals(", Value, , Multiplied Value", csv[7]);
        assertEquals("Sum, 9, , 9", csv[8]);
        assertEquals("Median, 2, , 2", csv[13]);
        assertTrue(csv[14].startsWith("Standard Deviation, 2.64575131106459"));
        assertEquals(15, csv.length);
    }

    @Test
    public void job16_aboutShowsTheAppAndTracksTheScreenView() {
        start();
        menu(R.id.action_about);
        AlertDialog d = (AlertDialog) dialog();
        assertEquals("About", shadowOf(d).getTitle());
        assertEquals("Multi Tally Counter Pro by Sample Apps.", shadowOf(d).getMessage());
        // Opening About must record a screen view; the neutral button then closes the dialog.
        assertTrue(tracked().contains("Screen view: Action About"));
        press(d, Dialog.BUTTON_NEUTRAL);
        assertTrue(!d.isShowing());
    }
}
