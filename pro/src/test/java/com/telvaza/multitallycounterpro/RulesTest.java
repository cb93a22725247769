/*
 * Robolectric tests that drive the Pro app's activity through the menu and dialog helpers
 * inherited from AppBase, then read cells, toasts, summary rows and the shared CSV to pin down
 * rules: a default count above its max is refused, the CSV is saved and offered for viewing,
 * separators and decimal limits reformat every figure, CSV numbers stay plain, columns follow the
 * counter count, and large values keep their digits. Each test starts the activity itself, and the
 * separators helper runs against whatever activity that start made.
 */
package com.telvaza.multitallycounterpro;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the jobs rest on: bounds, CSV, number formatting, columns, and slips mended before. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppBase {

    /** Picks separators (spinner positions) and the max decimal fraction in Global settings. */
    void separators(int digit, int decimal, String maxFraction) {
        menu(R.id.action_settings);
        Dialog d = dialog();
        ((Spinner) d.findViewById(R.id.spDigitSeparator)).setSelection(digit);
        ((Spinner) d.findViewById(R.id.spDecimalSeparator)).setSelection(decimal);
        // A null maxFraction leaves the limit as it is, so only the separator spinners change;
        // otherwise the label is clicked before the field is typed into.
        if (maxFraction != null) {
            click(d, R.id.tvMaxDecimalFraction);
            type(d, R.id.etMaxDecimalFraction, maxFraction);
        }
        ok(d);
    }

    @Test
    public void setDefaultsRefusesACountAboveMax() {
        start();
        menu(R.id.action_set_defaults);
        Dialog d = dialog();
        type(d, R.id.etCount, "7");
        click(d, R.id.cbMaxCount);
        type(d, R.id.etMaxCount, "6");
        // Count 7 against max 6 breaks count ≤ max, so the whole default set is refused; the
        // counter added next still starts at 0, which proves no part of the refused defaults was
        // stored.
        ok(d);
        assertEquals("Error at setting default Count / Max Count / Min Count", toast());
        menu(R.id.action_add_counter);
        assertEquals("0", count(1));
    }

    @Test
    public void saveCsvFromTheSummaryWritesTheCsvFile() throws Exception {
        grantStorage();
        new File(storage(), "Docs").mkdirs();
        start();
        plus(0, 4);
        String csv = sharedCsv(summary());
        // The Summary's positive button leads to a Save As dialog whose default name is
        // counter.csv; the saved bytes must equal what Share would send.
        press(summary(), Dialog.BUTTON_POSITIVE);
        Dialog files = dialog();
        assertEquals("Save As", shadowOf(files).getTitle());
        assertEquals("counter.csv", shown(files, R.id.fileNameEt));
        ok(files);
        File saved = new File(storage(), "counter.csv");
        assertEquals(csv, new String(Files.readAllBytes(saved.toPath())));
        assertTrue(csv.contains("\"Item 1\", 4, 1, 4\n"));

        Dialog open = dialog();
        assertEquals("Open with another app?", shadowOf(open).getTitle());
        ok(open);
        // The view intent arrives inside EXTRA_INTENT, as a chooser wraps it, so it is unwrapped
        // before its action, type and path are checked.
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/csv", view.getType());
        assertEquals(saved.getAbsolutePath(), view.getData().getPath());
    }

    @Test
    public void numbersFollowTheChosenSeparatorsAndMaxDecimalFraction() {
        start();
        menu(R.id.action_add_counter);
        edit(0, "1234567", "1.23456");
        edit(1, "2", "1.5");
        // Worked numbers: 1234567 × 1.23456 = 1524147.03552 and 2 × 1.5 = 3, so the totals are
        // 1234569 and 1524150.03552.
        assertEquals("1,234,569", total());
        assertEquals("1,524,150.03552", weightedTotal());
        assertEquals("(3)", weighted(1));

        // With "." grouping, "," as the decimal mark and at most 2 decimals, .03552 rounds to ,04
        // and a whole 3 is padded to 3,00.
        separators(1, 1, "2");
        assertEquals("1.234.567", count(0));
        assertEquals("(1.524.147,04)", weighted(0));
        assertEquals("(3,00)", weighted(1));
        assertEquals("1.234.569", total());
        assertEquals("1.524.150,04", weightedTotal());

        // As the assertions show, position 7 drops grouping and position 6 uses a space for the
        // decimal mark; the 2-decimal limit from the previous step carries over.
        separators(7, 6, null);
        assertEquals("1234567", count(0));
        assertEquals("(1524147 04)", weighted(0));
        assertEquals("1524150 04", weightedTotal());
    }

    @Test
    public void csvRowsQuoteNamesAndWriteNumbersPlainly() {
        start();
        menu(R.id.action_add_counter);
        Dialog d = wrench(0);
        type(d, R.id.etName, "Red, big");
        type(d, R.id.etCount, "2");
        type(d, R.id.etMultiplier, "2.50");
        ok(d);
        edit(1, "0", "0.25");
        // The separators are switched before the CSV is taken, to show they do not reach it: the
        // CSV keeps "." decimals and no grouping, while names are quoted because they may hold
        // commas.
        separators(1, 1, null);
        String[] csv = sharedCsv(summary()).split("\n");
        assertEquals("\"Red, big\", 2, 2.5, 5", csv[2]);
        assertEquals("\"Item 2\", 0, 0.25, 0", csv[3]);
        assertEquals("Sum, 2, , 5", csv[7]);
        assertEquals("Mean, 1, , 2.5", csv[11]);
        // Sample deviation (n−1): counts 2 and 0 give √((1²+1²)/1) = √2, and weighted 5 and 0 give
        // √12.5 ≈ 3.5355.
        assertEquals("Standard Deviation, 1.4142135623730951, , 3.5355339059327378", csv[13]);
    }

    @Test
    public void columnsFollowTheNumberOfCountersOnAddAndRemove() {
        start();
        several(R.id.action_add_multiple, "3");
        menu(R.id.action_display);
        Dialog d = dialog();
        click(d, R.id.btColumnIncrease);
        click(d, R.id.btColumnIncrease);
        click(d, R.id.btColumnIncrease);
        assertEquals("Column(s) adjusted to 3", toast());
        ok(d);
        assertEquals(3, columns());

        // From here the shown columns shrink when counters are removed and grow back toward the
        // chosen 3 as counters are added, but never past 3.
        several(R.id.action_remove_multiple, "2");
        assertEquals("Column(s) adjusted to 2", toast());
        assertEquals(2, columns());
        menu(R.id.action_add_counter);
        assertEquals("Column(s) adjusted to 3", toast());
        assertEquals(3, columns());
        menu(R.id.action_add_counter);
        assertEquals(3, columns());

        several(R.id.action_remove_multiple, "3");
        assertEquals("Column(s) adjusted to 1", toast());
        assertEquals(1, columns());
        menu(R.id.action_add_counter);
        assertEquals(2, columns());
    }

    @Test
    public void slipsMendedBeforeStayMended() {
        start();
        menu(R.id.action_add_counter);
        assertEquals(View.VISIBLE, cell(0).findViewById(R.id.btRemove).getVisibility());
        assertEquals(View.VISIBLE, cell(1).findViewById(R.id.btRemove).getVisibility());

        setCount(0, "1999");
        plus(0, 1);
        assertEquals("2,000", count(0));
        // 1999 + 1 must come out as "2,000" in the main count field, with the left-hand part of
        // the count left empty.
        assertEquals("", text(cell(0), R.id.tvCountLeft));

        // 10,000,000,000 is above the 32-bit int limit of 2,147,483,647, so the Sum row proves it
        // is summed and shown with every digit.
        setCount(0, "10000000000");
        String sum = row(summary(), R.id.statisticsSummaryTable, 1);
        assertTrue(sum, sum.startsWith("Sum|10,000,000,000|.000000|||10,000,000,000|"));
    }
}
