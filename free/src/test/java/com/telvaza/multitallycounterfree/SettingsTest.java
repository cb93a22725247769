/*
 * Opens the defaults, display and global settings dialogs from the menu, confirms or cancels them,
 * then reads the grid, the totals or a reopened dialog. globalSettings leaves its dialog open so a
 * test can change more fields before pressing a button. Several assertions rely on counter
 * numbering carrying on across adds and removals within one run.
 */
package com.telvaza.multitallycounterfree;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9-11: defaults for new counters, display settings, global settings; number formatting. */
public class SettingsTest extends FreeAppBase {

    /**
     * Casts the view that field finds to EditText, so an id of any other widget type fails with a
     * ClassCastException.
     */
    private static String fieldText(int id) {
        return ((EditText) field(id)).getText().toString();
    }

    private String tvOf(int position, int id) {
        return text(cell(position), id);
    }

    /**
     * Reads which drawable resource the main layout's background bitmap was created from, through
     * Robolectric's shadow; the background must be a BitmapDrawable.
     */
    private int background() {
        View main = activity.findViewById(R.id.mainLayout);
        return shadowOf(((BitmapDrawable) main.getBackground()).getBitmap()).getCreatedFromResId();
    }

    /**
     * Only picks the two spinner positions; by the assertions below, 1 and 1 give 1.851,00, 6 and
     * 1 give 1 234 567, and 7 and 0 give 1234567 with a decimal point.
     */
    private void globalSettings(int digit, int decimal) {
        menu(R.id.action_settings);
        ((Spinner) field(R.id.spDigitSeparator)).setSelection(digit);
        ((Spinner) field(R.id.spDecimalSeparator)).setSelection(decimal);
    }

    @Test
    public void defaultsApplyToNewCounters() {
        start();
        menu(R.id.action_set_defaults);
        type(R.id.etName, "Box");
        type(R.id.etCount, "5");
        click(R.id.cbMultiplier);
        type(R.id.etMultiplier, "2");
        click(R.id.cbMaxCount);
        type(R.id.etMaxCount, "6");
        click(R.id.cbMinCount);
        type(R.id.etMinCount, "1");
        click(R.id.cbRollCountersColor);
        touch(field(R.id.btColor3));
        press(Dialog.BUTTON_POSITIVE);
        assertEquals("Item 1", name(0));

        menu(R.id.action_add_counter);
        // The number in the name carries on from the counters made so far, so the second counter
        // is Box 2, and 5 times the multiplier 2 shows as (10).
        assertEquals("Box 2", name(1));
        assertEquals("5", count(1));
        assertEquals("(10)", weighted(1));
        assertEquals(R.drawable.type03,
                shadowOf(cell(1).findViewById(R.id.btCounter).getBackground()).getCreatedFromResId());
        // The first press takes 5 to the maximum 6; the second would pass it, so the count stays
        // and the toast appears, with 6 times 2 giving (12).
        countUp(1, 2);
        assertEquals("Max count reached!", toast());
        assertEquals("6", count(1));
        assertEquals("(12)", weighted(1));

        menu(R.id.action_set_defaults);
        assertEquals("Box", fieldText(R.id.etName));
        assertEquals("6", fieldText(R.id.etMaxCount));
    }

    @Test
    public void displaySettingsChangeColumnsLayoutBackgroundAndCellSizeAndCancelRestores() {
        start();
        menu(R.id.action_add_counter);
        menu(R.id.action_display);
        click(R.id.btColumnIncrease);
        assertEquals("2", fieldText(R.id.etColumns));
        // With two columns both cells sit in one row, so their tops match.
        assertEquals(cell(0).getTop(), cell(1).getTop());
        click(R.id.btColumnDecrease);
        assertEquals("1", fieldText(R.id.etColumns));
        click(R.id.btLayoutNext);
        assertEquals("2", fieldText(R.id.etLayout));
        View c = cell(0);
        assertTrue(c.findViewById(R.id.btOthers).getLeft() > c.findViewById(R.id.btCounter).getLeft());
        click(R.id.btBackgroundNext);
        assertEquals("2", fieldText(R.id.etBackgroundNumber));
        assertEquals(R.drawable.background02, background());
        click(R.id.btBackgroundPrevious);
        // From background 2, two steps back reach 1 and then wrap round to 8.
        click(R.id.btBackgroundPrevious);
        assertEquals("8", fieldText(R.id.etBackgroundNumber));
        type(R.id.etMinCellWidth, "120");
        type(R.id.etMinCellHeight, "30");
        press(Dialog.BUTTON_POSITIVE);
        // The height of 30 is raised to 50 and the width of 120 is kept, as the toast reports.
        assertEquals("Minimum cell width & height are set to: 120 & 50", toast());

        menu(R.id.action_display);
        assertEquals("120", fieldText(R.id.etMinCellWidth));
        assertEquals("50", fieldText(R.id.etMinCellHeight));
        click(R.id.btColumnIncrease);
        click(R.id.btLayoutPrevious);
        click(R.id.btBackgroundNext);
        assertEquals(R.drawable.background01, background());
        // Cancel undoes only this dialog's preview changes, so background 8, one column and layout
        // 2 from the earlier confirmed dialog come back.
        press(Dialog.BUTTON_NEGATIVE);
        assertEquals(R.drawable.background08, background());
        assertTrue(cell(1).getTop() > cell(0).getTop());
        c = cell(0);
        assertTrue(c.findViewById(R.id.btOthers).getLeft() > c.findViewById(R.id.btCounter).getLeft());

        menu(R.id.action_display);
        assertEquals("1", fieldText(R.id.etColumns));
        assertEquals("2", fieldText(R.id.etLayout));
        assertEquals("8", fieldText(R.id.etBackgroundNumber));
    }

    @Test
    public void globalSettingsShowBoundsSwitchValuesFormatNumberItemsAndResetAll() {
        start();
        // Counter 1 gets count 1234 and multiplier 1.5, so its weighted value is 1851.
        wrench(0);
        click(R.id.cbMultiplier);
        type(R.id.etMultiplier, "1.5");
        type(R.id.etCount, "1234");
        press(Dialog.BUTTON_POSITIVE);

        globalSettings(1, 1);
        click(R.id.tvShowMultiplier);
        click(R.id.cbShowMaxCount);
        click(R.id.cbShowMinCount);
        click(R.id.cbSwitchCountAndWeightedCount);
        click(R.id.cbMaxDecimalFraction);
        type(R.id.etMaxDecimalFraction, "2");
        // The numbering field offers 2 because one counter exists; setting it to 7 makes the next
        // new counter Item 7.
        assertEquals("2", fieldText(R.id.etNewItemNumbering));
        type(R.id.etNewItemNumbering, "7");
        press(Dialog.BUTTON_POSITIVE);

        assertEquals("\u00D71,5", tvOf(0, R.id.tvMultiplier));
        assertEquals("\u221E", tvOf(0, R.id.tvMax));
        assertEquals("-\u221E", tvOf(0, R.id.tvMin));
        // With count and weighted switched, the main spot shows 1234 times 1.5 with two decimals,
        // using dot grouping and a comma decimal, and the weighted spot shows the count.
        assertEquals("1.851,00", tvOf(0, R.id.tvCountRightNew));
        assertEquals("1.234", tvOf(0, R.id.tvWeightedRightNew));
        assertEquals("1.234", total());
        menu(R.id.action_add_counter);
        assertEquals("Item 7", name(1));

        menu(R.id.action_settings);
        touch(field(R.id.btResetAll));
        assertEquals("Are you sure you want to reset all settings, delete all counters and start fresh?", message());
        // After the reset the grid holds one fresh counter, the multiplier text is blank and comma
        // grouping is back, so 1234 shows as 1,234.
        press(Dialog.BUTTON_POSITIVE);
        assertEquals(1, counters());
        assertEquals("Item 1", name(0));
        assertEquals("0", count(0));
        assertEquals("", tvOf(0, R.id.tvMultiplier));
        assertEquals("0", total());
        setCount(0, "1234");
        assertEquals("1,234", count(0));
    }

    @Test
    public void numbersUseTheChosenSeparatorsAndRoundToTheMaxDecimalFraction() {
        start();
        wrench(0);
        click(R.id.cbMultiplier);
        type(R.id.etMultiplier, "0.1234");
        type(R.id.etCount, "1234567");
        press(Dialog.BUTTON_POSITIVE);

        globalSettings(6, 1);
        press(Dialog.BUTTON_POSITIVE);
        assertEquals("1 234 567", count(0));
        // 1234567 times 0.1234 is 152345.5678, shown here with all four decimals.
        assertEquals("(152 345,5678)", weighted(0));
        assertEquals("152 345,5678", totalWeighted());

        globalSettings(7, 0);
        click(R.id.cbMaxDecimalFraction);
        type(R.id.etMaxDecimalFraction, "2");
        press(Dialog.BUTTON_POSITIVE);
        assertEquals("1234567", count(0));
        // Capping decimals at 2 rounds .5678 up to .57, and separator position 7 drops grouping.
        assertEquals("(152345.57)", weighted(0));
        assertEquals("152345.57", totalWeighted());
    }

    /** A field left blank keeps its value: cell sizes, decimals, numbering, the default count. */
    @Test
    public void blankFieldsKeepTheirValues() {
        start();
        menu(R.id.action_add_counter);
        // Adding and then removing the second counter still advances the numbering, which is why
        // the numbering field later reads 4.
        cell(1).findViewById(R.id.btRemove).performClick();
        press(Dialog.BUTTON_POSITIVE);
        menu(R.id.action_set_defaults);
        type(R.id.etCount, "");
        click(R.id.cbMaxCount);
        type(R.id.etMaxCount, "1");
        press(Dialog.BUTTON_POSITIVE);
        menu(R.id.action_add_counter);
        countUp(1, 2);
        // The blank count keeps the earlier default, and two presses end at the maximum of 1.
        assertEquals("1", count(1));

        menu(R.id.action_display);
        type(R.id.etMinCellWidth, "");
        type(R.id.etMinCellHeight, "");
        press(Dialog.BUTTON_POSITIVE);
        menu(R.id.action_display);
        assertEquals("100", fieldText(R.id.etMinCellWidth));
        assertEquals("100", fieldText(R.id.etMinCellHeight));
        press(Dialog.BUTTON_NEGATIVE);

        menu(R.id.action_settings);
        type(R.id.etMaxDecimalFraction, "");
        type(R.id.etNewItemNumbering, "");
        press(Dialog.BUTTON_POSITIVE);
        menu(R.id.action_settings);
        // Blank fields keep decimals at 3 and numbering at 4, the number after the three counters
        // made in this test.
        assertEquals("3", fieldText(R.id.etMaxDecimalFraction));
        assertEquals("4", fieldText(R.id.etNewItemNumbering));
    }
}
