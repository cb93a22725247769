/*
 * Exercises the menu items that add one counter, add several and remove several, and checks
 * counter counts, default names, toasts and columns. The grid starts with one counter, "Item 1".
 * New names follow the number of counters ever created, not the current list size. The free build
 * stops at ten counters. The private columns helper measures the grid's column count by counting
 * the cells that share the first cell's top edge.
 */
package com.telvaza.multitallycounterfree;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowToast.showedToast;

/** Jobs 7 and 8: add one or several counters, remove several; the free cap and the column rules. */
public class AddRemoveTest extends FreeAppBase {

    /**
     * The exact text of the toast shown when an add would pass the free limit of ten counters.
     */
    private static final String CAP = "You can only have a maximum of 10 counters in Free Version."
            + " Please buy Pro version for unlimited counters.";

    @Test
    public void addCounterAndAddSeveralWithBlankAndNonNumberInput() {
        start();
        menu(R.id.action_add_counter);
        assertEquals(2, counters());
        assertEquals("Item 2", name(1));
        assertEquals("0", count(1));

        // From one counter, adding 3 gives 5, and the newest is named Item 5.
        addSeveral("3");
        assertEquals(5, counters());
        assertTrue(showedToast("3 counters added!"));
        assertEquals("Item 5", name(4));

        // Blank input adds nothing. A non-number gives the "Error!" toast and also adds nothing.
        addSeveral("  ");
        assertEquals(5, counters());
        addSeveral("x1");
        assertEquals("Error!", toast());
        assertEquals(5, counters());
    }

    @Test
    public void freeAppNeverHasMoreThanTenCounters() {
        start();
        // Asking for 12 from one counter adds only 9 to reach the cap of 10. Both the cap toast
        // and "9 counters added!" appear.
        addSeveral("12");
        assertEquals(10, counters());
        assertTrue(showedToast(CAP));
        assertTrue(showedToast("9 counters added!"));
        assertEquals("Item 10", name(9));

        // At the cap, a single add leaves the count at 10.
        menu(R.id.action_add_counter);
        assertEquals(10, counters());
        menu(R.id.action_remove_multiple);
        type(R.id.etAddRemoveValue, "1");
        press(Dialog.BUTTON_POSITIVE);
        // After removing one (9 left), adding 5 stops at 10 again. The new counter is Item 11,
        // because names follow the created count, not the position.
        addSeveral("5");
        assertEquals(10, counters());
        assertEquals("Item 11", name(9));
    }

    @Test
    public void removeSeveralRemovesFromTheEndAndKeepsOne() {
        start();
        addSeveral("4");
        // Item 2 is counted up twice, so the test can show that removal takes from the end and
        // leaves it alone.
        countUp(1, 2);
        menu(R.id.action_remove_multiple);
        type(R.id.etAddRemoveValue, "3");
        press(Dialog.BUTTON_POSITIVE);
        assertEquals(2, counters());
        assertTrue(showedToast("3 counters removed!"));
        assertEquals("Item 2", name(1));
        assertEquals("2", count(1));

        // Asking to remove 10 of 2 removes only 1, so one counter is left.
        menu(R.id.action_remove_multiple);
        type(R.id.etAddRemoveValue, "10");
        press(Dialog.BUTTON_POSITIVE);
        assertEquals(1, counters());
        assertTrue(showedToast("1 counters removed!"));
        assertEquals("Item 1", name(0));
    }

    /** Columns follow the counters up to the preferred count, and never exceed the counters. */
    @Test
    public void columnsFollowAddAndRemoveUpToThePreferredCount() {
        start();
        addSeveral("2");
        // Two column increases from 1 make the preferred count 3, and three counters fill three
        // columns.
        menu(R.id.action_display);
        click(R.id.btColumnIncrease);
        click(R.id.btColumnIncrease);
        press(Dialog.BUTTON_POSITIVE);
        assertEquals(3, columns());

        // Removing 2 of 3 counters leaves 1, so the columns drop to 1 with a toast.
        menu(R.id.action_remove_multiple);
        type(R.id.etAddRemoveValue, "2");
        press(Dialog.BUTTON_POSITIVE);
        assertEquals("Column(s) adjusted to 1", toast());
        assertEquals(1, columns());

        // Each add raises the columns again, to 2 and then 3. The fourth counter leaves them at
        // the preferred 3.
        menu(R.id.action_add_counter);
        assertEquals(2, columns());
        menu(R.id.action_add_counter);
        assertEquals(3, columns());
        menu(R.id.action_add_counter);
        assertEquals(4, counters());
        assertEquals(3, columns());
    }

    /** Counters shown side by side in the first row. */
    private int columns() {
        int n = 0;
        // cell(0) scrolls the grid to its start, so first is the top-left cell, and its top edge
        // marks the first row.
        View first = cell(0);
        for (int i = 0; i < grid().getChildCount(); i++) {
            // A child belongs to the first row when its top edge equals the first cell's top.
            if (grid().getChildAt(i).getTop() == first.getTop()) {
                n++;
            }
        }
        return n;
    }
}

