/*
 * Covers the first start and a restart, counting up and down, reset, and the max and min bounds
 * set in a counter's wrench dialog. Each test starts the app and acts through base-class helpers
 * that touch cell buttons and press dialog buttons. It then reads the cell texts, the two totals
 * and the latest toast. The restart test also reads the internal data file with readCounters to
 * check what was kept.
 */
package com.telvaza.multitallycounterfree;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 1-4: start and restart, count up, count down, reset one counter. */
public class CountingTest extends FreeAppBase {

    @Test
    public void firstStartShowsItemOneAtZeroAndRestartRestoresCountersAndSettings() throws Exception {
        start();
        assertEquals(1, counters());
        assertEquals("Item 1", name(0));
        assertEquals("0", count(0));
        assertEquals("0", total());
        assertEquals("0", totalWeighted());

        // A second counter counted to 3, plus a layout change in the Display dialog, give the
        // restart something to restore.
        menu(R.id.action_add_counter);
        countUp(1, 3);
        menu(R.id.action_display);
        click(R.id.btLayoutNext);
        press(Dialog.BUTTON_POSITIVE);
        // restart destroys the activity and resets the statics, so anything seen afterwards comes
        // from saved state.
        restart();

        // The file in the app's files dir holds a serialized list of Counter. Entry 1 is the
        // second counter, with its 3 counts.
        assertEquals(3, readCounters(new File(activity.getFilesDir(), "mtcData.mtc")).get(1).getCountersCount());
        assertEquals(2, counters());
        assertEquals("Item 2", name(1));
        assertEquals("3", count(1));
        assertEquals("3", total());
        View c = cell(0);
        // After the layout change, the cell's other buttons sit to the right of its counter
        // button, which shows that the layout setting was restored.
        assertTrue(c.findViewById(R.id.btOthers).getLeft() > c.findViewById(R.id.btCounter).getLeft());
        menu(R.id.action_add_counter);
        // The next name is Item 3, so the created count also survived the restart.
        assertEquals("Item 3", name(2));
    }

    @Test
    public void countUpChangesCountWeightedAndTotalsAndActiveMaxStopsIt() {
        start();
        wrench(0);
        // Sets an active multiplier of 2.5 and an active max of 2.
        click(R.id.cbMultiplier);
        type(R.id.etMultiplier, "2.5");
        click(R.id.cbMaxCount);
        type(R.id.etMaxCount, "2");
        press(Dialog.BUTTON_POSITIVE);

        countUp(0, 1);
        assertEquals("1", count(0));
        // The weighted count is count × multiplier, here 1 × 2.5 = 2.5, shown in brackets.
        assertEquals("(2.5)", weighted(0));
        assertEquals("1", total());
        assertEquals("2.5", totalWeighted());
        // Two more touches: the first reaches the max of 2 (2 × 2.5 = 5), and the second is
        // refused with a toast.
        countUp(0, 2);
        assertEquals("Max count reached!", toast());
        assertEquals("2", count(0));
        assertEquals("(5)", weighted(0));
        assertEquals("2", total());
        assertEquals("5", totalWeighted());
    }

    @Test
    public void countDownGoesBelowZeroAndActiveMinStopsIt() {
        start();
        // With no active minimum the count goes below zero. With the multiplier off, the weighted
        // total equals the count.
        touch(0, R.id.btSubtract, 2);
        assertEquals("-2", count(0));
        assertEquals("-2", total());
        assertEquals("-2", totalWeighted());

        wrench(0);
        click(R.id.cbMinCount);
        type(R.id.etMinCount, "-3");
        press(Dialog.BUTTON_POSITIVE);
        // From -2, one touch reaches the min of -3 and the second is refused.
        touch(0, R.id.btSubtract, 2);
        assertEquals("Min count reached!", toast());
        assertEquals("-3", count(0));
        assertEquals("-3", total());
    }

    @Test
    public void resetAsksFirstAndSetsTheDefaultCount() {
        start();
        countUp(0, 3);
        touch(0, R.id.btReset, 1);
        // The prompt names the default count, 0, which a reset sets.
        assertEquals("Are you sure you want to reset Item 1 to 0?", message());
        // Cancelling leaves the count at 3.
        press(Dialog.BUTTON_NEGATIVE);
        assertEquals("3", count(0));

        touch(0, R.id.btReset, 1);
        press(Dialog.BUTTON_POSITIVE);
        assertEquals("0", count(0));
        assertEquals("0", total());
        assertEquals("0", totalWeighted());
    }

    /** Bounds are inclusive, the wrench refuses a count past either one, and an unticked bound does not limit. */
    @Test
    public void boundsAreInclusiveAndAnUntickedBoundDoesNotLimit() {
        start();
        wrench(0);
        click(R.id.cbMaxCount);
        type(R.id.etMaxCount, "2");
        click(R.id.cbMinCount);
        type(R.id.etMinCount, "0");
        // A count of 2 equals the max and is accepted, because the bounds are inclusive.
        type(R.id.etCount, "2");
        press(Dialog.BUTTON_POSITIVE);
        assertEquals("2", count(0));
        countUp(0, 1);
        assertEquals("Max count reached!", toast());
        assertEquals("2", count(0));

        // -1 is below the active min of 0, so the whole dialog is refused with the error toast. A
        // count of 0, on the bound, is accepted.
        setCount(0, "-1");
        assertEquals("Error at setting Count / Max Count / Min Count", toast());
        setCount(0, "0");
        assertEquals("0", count(0));
        touch(0, R.id.btSubtract, 1);
        assertEquals("Min count reached!", toast());
        assertEquals("0", count(0));

        wrench(0);
        // With max unticked, a count of 50 is accepted and counting passes the old max of 2.
        click(R.id.cbMaxCount);
        type(R.id.etCount, "50");
        press(Dialog.BUTTON_POSITIVE);
        countUp(0, 1);
        assertEquals("51", count(0));
        assertEquals("51", total());
    }
}
