/*
 * Checks the wrench dialog's edits to one counter (name, count, multiplier, bounds and colour) and
 * removing one counter with its remove button and a confirm dialog. The background helper reads
 * which drawable resource the counter button's background was built from, so the chosen colour can
 * be compared with a resource id.
 */
package com.telvaza.multitallycounterfree;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 and 6: edit one counter with its wrench, remove one counter with its ×. */
public class EditRemoveTest extends FreeAppBase {

    /**
     * Returns the resource id that Robolectric's shadow recorded as the source of the counter
     * button's background drawable.
     */
    private int background(int position) {
        return shadowOf(cell(position).findViewById(R.id.btCounter).getBackground()).getCreatedFromResId();
    }

    @Test
    public void wrenchSetsNameCountMultiplierBoundsAndColourAndRefusesACountOutsideThem() {
        start();
        wrench(0);
        // The name is trimmed, so "  Apples " is shown as "Apples".
        type(R.id.etName, "  Apples ");
        type(R.id.etCount, "7");
        click(R.id.cbMultiplier);
        type(R.id.etMultiplier, "1.5");
        click(R.id.cbMaxCount);
        type(R.id.etMaxCount, "10");
        click(R.id.cbMinCount);
        type(R.id.etMinCount, "5");
        // The fourth colour swatch is picked by a touch, and the pick shows as the type04
        // drawable.
        touch(field(R.id.btColor4));
        press(Dialog.BUTTON_POSITIVE);

        assertEquals("Apples", name(0));
        assertEquals("7", count(0));
        // The weighted count is 7 × 1.5 = 10.5.
        assertEquals("(10.5)", weighted(0));
        assertEquals("10.5", totalWeighted());
        assertEquals(R.drawable.type04, background(0));

        wrench(0);
        // Reopening the dialog shows the saved max, so the bounds persisted.
        assertEquals("10", ((EditText) field(R.id.etMaxCount)).getText().toString());
        // 11 is above the saved max of 10, and 4 below it is under the min of 5. Both are refused,
        // and the count stays 7.
        type(R.id.etCount, "11");
        press(Dialog.BUTTON_POSITIVE);
        assertEquals("Error at setting Count / Max Count / Min Count", toast());
        wrench(0);
        type(R.id.etCount, "4");
        press(Dialog.BUTTON_POSITIVE);
        assertEquals("Error at setting Count / Max Count / Min Count", toast());
        assertEquals("7", count(0));
        assertEquals("7", total());
    }

    @Test
    public void removeAsksFirstAndTheOnlyCounterCannotBeRemoved() {
        start();
        menu(R.id.action_add_counter);
        View remove = cell(1).findViewById(R.id.btRemove);
        // With two counters the remove button is visible; once only one is left it becomes
        // invisible.
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        assertEquals("Are you sure you want to remove Item 2?", message());
        press(Dialog.BUTTON_NEGATIVE);
        assertEquals(2, counters());

        cell(1).findViewById(R.id.btRemove).performClick();
        press(Dialog.BUTTON_POSITIVE);
        assertEquals(1, counters());
        assertEquals("Item 1", name(0));
        assertEquals(View.INVISIBLE, cell(0).findViewById(R.id.btRemove).getVisibility());

        // A click still reaches the invisible button, and the app refuses it with a toast.
        cell(0).findViewById(R.id.btRemove).performClick();
        assertEquals("Can't remove the only counter.", toast());
        assertEquals(1, counters());
    }
}
