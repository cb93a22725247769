/*
 * Drives the pro app's main screen through the inherited helpers, one test per job. Each test
 * starts from a fresh app (the inherited @Before resets the statics), taps cell buttons, menu
 * items or the wrench dialog, and then asserts what the cells, the totals and the toasts show.
 * Counters are addressed by grid position from 0. The helpers idle the main looper and lay out the
 * grid before reading, so each assertion sees the state after every pending post has run.
 */
package com.telvaza.multitallycounterpro;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 1-8: start, count up and down, reset, edit, remove and add counters. */
@RunWith(RobolectricTestRunner.class)
public class CounterJobsTest extends AppBase {

    @Test
    public void job1_firstStartShowsItem1AndSecondStartRestoresCountersAndSettings() {
        start();
        assertEquals(1, grid().getChildCount());
        assertEquals("Item 1", name(0));
        assertEquals("0", count(0));
        assertEquals("0", total());
        assertEquals("0", weightedTotal());
        // On a first start there is no saved data to load, and the test expects the resulting
        // FileNotFoundException in the Analytics log.
        assertTrue(tracked().contains("FileNotFoundException"));

        plus(0, 3);
        menu(R.id.action_settings);
        Dialog d = dialog();
        // Tapping this label switches on the multiplier display, so after OK the cell shows the
        // default multiplier as ×1.
        click(d, R.id.tvShowMultiplier);
        ok(d);
        assertEquals("×1", text(cell(0), R.id.tvMultiplier));

        // Pausing saves the data, and the statics are reset afterwards, so the count of 3 and the
        // ×1 display can only come back from the saved file.
        restart();
        assertTrue(new File(activity.getFilesDir(), "mtcData.mtc").isFile());
        assertEquals("Item 1", name(0));
        assertEquals("3", count(0));
        assertEquals("3", total());
        assertEquals("×1", text(cell(0), R.id.tvMultiplier));
        // Counter.setCountersCreated(0) was reset, yet the new counter is named Item 2, so the
        // numbering is restored along with the data.
        menu(R.id.action_add_counter);
        assertEquals("Item 2", name(1));
    }

    @Test
    public void job2_countUpChangesCountWeightedAndTotalsAndStopsAtActiveMax() {
        start();
        plus(0, 2);
        assertEquals("2", count(0));
        // The weighted value is count × multiplier in brackets: 2 × 1 gives (2).
        assertEquals("(2)", weighted(0));
        assertEquals("2", total());
        assertEquals("2", weightedTotal());

        Dialog d = wrench(0);
        click(d, R.id.cbMaxCount);
        type(d, R.id.etMaxCount, "3");
        ok(d);
        // With max 3 active, the first tap goes from 2 to 3 and the second is refused with the
        // toast.
        plus(0, 2);
        assertEquals("Max count reached!", toast());
        assertEquals("3", count(0));
        assertEquals("3", total());
    }

    @Test
    public void job3_countDownAndStopAtActiveMin() {
        start();
        tap(0, R.id.btSubtract, 1);
        assertEquals("-1", count(0));
        assertEquals("(-1)", weighted(0));
        assertEquals("-1", total());
        assertEquals("-1", weightedTotal());

        Dialog d = wrench(0);
        click(d, R.id.cbMinCount);
        type(d, R.id.etMinCount, "-2");
        ok(d);
        // The first tap goes from -1 to -2, which is the active minimum, and the second is
        // refused.
        tap(0, R.id.btSubtract, 2);
        assertEquals("Min count reached!", toast());
        assertEquals("-2", count(0));
        assertEquals("-2", total());
    }

    @Test
    public void job4_resetOneCounterOnlyAfterConfirming() {
        start();
        plus(0, 3);
        tap(0, R.id.btReset, 1);
        Dialog d = dialog();
        // The negative button cancels the reset, so the count stays at 3.
        press(d, Dialog.BUTTON_NEGATIVE);
        assertEquals("3", count(0));

        tap(0, R.id.btReset, 1);
        d = dialog();
        ok(d);
        assertEquals("0", count(0));
        assertEquals("(0)", weighted(0));
        assertEquals("0", total());
    }

    @Test
    public void job5_editOneCounterWithTheWrenchAndRefuseACountOutsideMinMax() {
        start();
        Dialog d = wrench(0);
        type(d, R.id.etName, "Apples");
        type(d, R.id.etCount, "5");
        type(d, R.id.etMultiplier, "2.5");
        click(d, R.id.cbMaxCount);
        type(d, R.id.etMaxCount, "10");
        // This clicks the label rather than the checkbox; the later refusal of -4 shows that it
        // still switches the minimum on.
        click(d, R.id.tvMinCount);
        type(d, R.id.etMinCount, "-3");
        touch(d.findViewById(R.id.btColor3));
        ok(d);
        assertEquals("Apples", name(0));
        assertEquals("5", count(0));
        // 5 × 2.5 gives a weighted value of 12.5, and the weighted total follows.
        assertEquals("(12.5)", weighted(0));
        assertEquals("5", total());
        assertEquals("12.5", weightedTotal());
        assertEquals(R.drawable.type03, colour(0));

        d = wrench(0);
        // 11 is above the max of 10, so the dialog reports an error and keeps the count at 5.
        type(d, R.id.etCount, "11");
        ok(d);
        assertEquals("Error at setting Count / Max Count / Min Count", toast());
        assertEquals("5", count(0));
        d = wrench(0);
        type(d, R.id.etCount, "-4");
        ok(d);
        assertEquals("5", count(0));
    }

    @Test
    public void job6_removeOneCounterAfterConfirmingButNeverTheOnlyOne() {
        start();
        // With a single counter, the remove button gives a toast instead of a confirm dialog.
        cell(0).findViewById(R.id.btRemove).performClick();
        assertEquals("Can't remove the only counter.", toast());
        assertEquals(1, grid().getCount());

        menu(R.id.action_add_counter);
        cell(0).findViewById(R.id.btRemove).performClick();
        Dialog d = dialog();
        press(d, Dialog.BUTTON_NEGATIVE);
        assertEquals(2, grid().getCount());
        // After the cancel, cell 0 is still Item 1; confirming removes it and leaves Item 2, whose
        // remove button is then hidden.
        cell(0).findViewById(R.id.btRemove).performClick();
        d = dialog();
        ok(d);
        assertEquals("Item 1 removed!", toast());
        assertEquals(1, grid().getCount());
        assertEquals("Item 2", name(0));
        assertEquals(View.INVISIBLE, cell(0).findViewById(R.id.btRemove).getVisibility());
    }

    @Test
    public void job7_addOneAndSeveralCountersBlankDoesNothingNonNumberSaysError() {
        start();
        menu(R.id.action_add_counter);
        assertEquals(2, grid().getCount());
        assertEquals("Item 2", name(1));
        assertEquals("0", count(1));

        // 2 + 3 gives 5 counters, and the names carry on up to Item 5.
        several(R.id.action_add_multiple, "3");
        assertEquals(5, grid().getCount());
        assertEquals("Item 5", name(4));
        assertEquals("3 counters added!", toast());

        // A blank value adds nothing, while a value that is not a number gives a toast and logs
        // the NumberFormatException.
        several(R.id.action_add_multiple, " ");
        assertEquals(5, grid().getCount());
        several(R.id.action_add_multiple, "abc");
        assertEquals("Error!", toast());
        assertTrue(tracked().contains("NumberFormatException: For input string: \"abc\""));
        assertEquals(5, grid().getCount());
    }

    @Test
    public void job8_removeSeveralCountersKeepsTheLastOne() {
        start();
        several(R.id.action_add_multiple, "4");
        // Removal takes counters from the end: 5 minus 2 leaves Items 1 to 3.
        several(R.id.action_remove_multiple, "2");
        assertEquals("2 counters removed!", toast());
        assertEquals(3, grid().getCount());
        assertEquals("Item 3", name(2));

        // Asking for 10 with 3 counters left removes only 2, so Item 1 survives.
        several(R.id.action_remove_multiple, "10");
        assertEquals("2 counters removed!", toast());
        assertEquals(1, grid().getCount());
        assertEquals("Item 1", name(0));
    }
}
