/*
 * Robolectric tests for jobs 9 to 11: the Set Defaults, Display and Global Settings dialogs are
 * filled through the AppBase helpers, confirmed or cancelled, and the effect is read back from the
 * counter cells, the totals and the dialogs when they are opened again. Defaults apply only to
 * counters added after them, display changes show at once and are undone by Cancel, and Reset All
 * goes through a confirmation. Each test starts the activity first, and sideBySide reads the first
 * cell of the grid that start produced.
 */
package com.telvaza.multitallycounterpro;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 9-11: defaults for new counters, display settings, global settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppBase {

    @Test
    public void job9_setDefaultsApplyToNewCounters() {
        // Defaults named Box: count 5, max 6, min 4, colour 4, which only counters added later
        // pick up.
        start();
        menu(R.id.action_set_defaults);
        Dialog d = dialog();
        type(d, R.id.etName, "Box");
        type(d, R.id.etCount, "5");
        click(d, R.id.cbMaxCount);
        type(d, R.id.etMaxCount, "6");
        click(d, R.id.tvMinCount);
        type(d, R.id.etMinCount, "4");
        touch(d.findViewById(R.id.btColor4));
        click(d, R.id.tvRollCountersColor);
        ok(d);

        menu(R.id.action_add_counter);
        // The name is numbered from 2, because Item 1 already exists; that counter keeps its own
        // name, colour and count.
        assertEquals("Box 2", name(1));
        assertEquals("5", count(1));
        assertEquals(R.drawable.type04, colour(1));
        assertEquals(R.drawable.type01, colour(0));
        // Starting from 5, the first plus reaches the max of 6 and the second is refused with a
        // toast; three subtractions from 6 stop at the min of 4.
        plus(1, 2);
        assertEquals("Max count reached!", toast());
        assertEquals("6", count(1));
        tap(1, R.id.btSubtract, 3);
        assertEquals("Min count reached!", toast());
        assertEquals("4", count(1));
        // Reset asks for confirmation and returns the counter to the default count of 5, not 0.
        tap(1, R.id.btReset, 1);
        ok(dialog());
        assertEquals("5", count(1));
        assertEquals("Item 1", name(0));
        assertEquals("0", count(0));
    }

    /** Whether the first cell shows its buttons beside the counter (layout 2). */
    boolean sideBySide() {
        View c = cell(0);
        // In the side-by-side layout the other buttons sit to the right of the counter button;
        // comparing left edges needs the cell to be laid out.
        return c.findViewById(R.id.btOthers).getLeft() > c.findViewById(R.id.btCounter).getLeft();
    }

    @Test
    public void job10_displaySettingsColumnsLayoutBackgroundCellSizeAndCancel() {
        start();
        several(R.id.action_add_multiple, "2");
        menu(R.id.action_display);
        Dialog d = dialog();
        // Column changes take effect while the dialog is still open, so the grid is checked before
        // the dialog is confirmed.
        click(d, R.id.btColumnIncrease);
        assertEquals("2", shown(d, R.id.etColumns));
        assertEquals(2, columns());
        click(d, R.id.btColumnDecrease);
        assertEquals(1, columns());
        click(d, R.id.btColumnIncrease);
        click(d, R.id.btLayoutNext);
        assertEquals("2", shown(d, R.id.etLayout));
        assertTrue(sideBySide());
        // The background index wraps: one step back from 1 gives 8, and two steps forward from 8
        // give 2.
        click(d, R.id.btBackgroundPrevious);
        assertEquals("8", shown(d, R.id.etBackgroundNumber));
        assertEquals(R.drawable.background08, background());
        click(d, R.id.btBackgroundNext);
        click(d, R.id.btBackgroundNext);
        assertEquals("2", shown(d, R.id.etBackgroundNumber));
        // A width of 20 is below the floor and is raised to 50 when OK is pressed, as the toast
        // reports; the height stays at 100.
        type(d, R.id.etMinCellWidth, "20");
        ok(d);
        assertEquals("Minimum cell width & height are set to: 50 & 100", toast());
        assertEquals(R.drawable.background02, background());
        assertTrue(sideBySide());
        assertEquals(2, columns());

        menu(R.id.action_display);
        d = dialog();
        assertEquals("50", shown(d, R.id.etMinCellWidth));
        click(d, R.id.btColumnIncrease);
        click(d, R.id.btLayoutPrevious);
        click(d, R.id.btBackgroundNext);
        // Cancel undoes the live changes made in the dialog (an extra column, the previous layout,
        // the next background), so the grid returns to the state saved by the last OK.
        press(d, Dialog.BUTTON_NEGATIVE);
        assertTrue(sideBySide());
        assertEquals(R.drawable.background02, background());
        assertEquals(2, columns());
    }

    @Test
    public void job11_globalSettingsShowSwitchSeparatorsNumberingAndResetAll() {
        start();
        setCount(0, "1234");
        menu(R.id.action_settings);
        Dialog d = dialog();
        click(d, R.id.tvShowMultiplier);
        click(d, R.id.tvShowMaxCount);
        click(d, R.id.tvShowMinCount);
        ((Spinner) d.findViewById(R.id.spDigitSeparator)).setSelection(6);
        ((Spinner) d.findViewById(R.id.spDecimalSeparator)).setSelection(1);
        // The next new counter takes number 7, whatever number came before.
        type(d, R.id.etNewItemNumbering, "7");
        ok(d);
        View c = cell(0);
        assertEquals("×1", text(c, R.id.tvMultiplier));
        assertEquals("∞", text(c, R.id.tvMax));
        assertEquals("-∞", text(c, R.id.tvMin));
        assertEquals("1 234", count(0));
        assertEquals("1 234", total());
        menu(R.id.action_add_counter);
        assertEquals("Item 7", name(1));

        menu(R.id.action_settings);
        d = dialog();
        // Switching count and weighted count moves them between display fields; with a multiplier
        // of 1 both read 1 235 after the plus.
        click(d, R.id.tvSwitchCountAndWeightedCount);
        ok(d);
        plus(0, 1);
        assertEquals("1 235", text(cell(0), R.id.tvCountRightNew));
        assertEquals("1 235", text(cell(0), R.id.tvWeightedRightNew));

        menu(R.id.action_settings);
        d = dialog();
        // The Settings dialog stays open behind the confirmation, so the same button is pressed
        // twice: Cancel keeps both counters, OK leaves one fresh Item 1.
        touch(d.findViewById(R.id.btResetAll));
        press(dialog(), Dialog.BUTTON_NEGATIVE);
        assertEquals(2, grid().getCount());
        touch(d.findViewById(R.id.btResetAll));
        ok(dialog());
        assertEquals(1, grid().getCount());
        assertEquals("Item 1", name(0));
        assertEquals("0", count(0));
        assertEquals("(0)", weighted(0));
        assertEquals("", text(cell(0), R.id.tvMultiplier));
        setCount(0, "1234");
        // The "," grouping shows that Reset All also put the separators back.
        assertEquals("1,234", count(0));
    }

    @Test
    public void proCounterTakesTheDefaultMultiplierSetInSetDefaults() {
        start();
        menu(R.id.action_set_defaults);
        Dialog d = dialog();
        // The default multiplier is on when the dialog opens, so typing 2 is enough for new
        // counters to weight by 2: 3 presses make 3 and (6), and the totals only gain those
        // because Item 1 stays at 0.
        assertTrue(((CheckBox) d.findViewById(R.id.cbMultiplier)).isChecked());
        type(d, R.id.etMultiplier, "2");
        ok(d);
        menu(R.id.action_add_counter);
        plus(1, 3);
        assertEquals("3", count(1));
        assertEquals("(6)", weighted(1));
        assertEquals("3", total());
        assertEquals("6", weightedTotal());
    }

    /** A field left blank keeps its value: cell sizes, decimals, numbering, the default count. */
    @Test
    public void blankFieldsKeepTheirValues() {
        start();
        menu(R.id.action_add_counter);
        // Adding and then removing a counter uses up a number, so the numbering read at the end is
        // 4 (after Items 1, 2 and 3), not 3.
        cell(1).findViewById(R.id.btRemove).performClick();
        ok(dialog());
        menu(R.id.action_set_defaults);
        Dialog d = dialog();
        // A blank count keeps the earlier default of 0; with max 1, two presses stop at 1.
        type(d, R.id.etCount, "");
        click(d, R.id.cbMaxCount);
        type(d, R.id.etMaxCount, "1");
        ok(d);
        menu(R.id.action_add_counter);
        plus(1, 2);
        assertEquals("1", count(1));

        menu(R.id.action_display);
        d = dialog();
        // Blank cell sizes keep 100 instead of being read as 0 and raised to the floor.
        type(d, R.id.etMinCellWidth, "");
        type(d, R.id.etMinCellHeight, "");
        ok(d);
        menu(R.id.action_display);
        d = dialog();
        assertEquals("100", shown(d, R.id.etMinCellWidth));
        assertEquals("100", shown(d, R.id.etMinCellHeight));
        press(d, Dialog.BUTTON_NEGATIVE);

        menu(R.id.action_settings);
        d = dialog();
        type(d, R.id.etMaxDecimalFraction, "");
        type(d, R.id.etNewItemNumbering, "");
        ok(d);
        menu(R.id.action_settings);
        d = dialog();
        assertEquals("3", shown(d, R.id.etMaxDecimalFraction));
        assertEquals("4", shown(d, R.id.etNewItemNumbering));
    }
}
