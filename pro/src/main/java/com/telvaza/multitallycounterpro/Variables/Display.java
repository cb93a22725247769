/*
 * Holds static display settings and lookup tables: separator choices as strings, tables of
 * drawable resource ids picked by index, minimum cell sizes in dp, counters-per-row values kept
 * separately for portrait and landscape, and fixed button ratios and close-button sizes. The class
 * extends MainActivity, but every member is static, so callers use it as a shared store without
 * creating an instance. The column getters and setters take an orientation constant from
 * Configuration and switch between the portrait and landscape fields. The index getters map a
 * number straight onto an array slot.
 */
package com.telvaza.multitallycounterpro.Variables;

import android.content.res.Configuration;

import com.telvaza.multitallycounterpro.MainActivity;
import com.telvaza.multitallycounterpro.R;

import java.util.Arrays;
import java.util.List;

public class Display extends MainActivity {

    /**
     * Arrays.asList gives fixed-size lists, so entries can be replaced with set, but add or remove
     * throws UnsupportedOperationException. Only this list offers "(none)", so a digit separator
     * can be left out, while a decimal separator always has a value.
     */
    public static List<String> digitSeparator = Arrays.asList(",", ".", ":", ";", "-", "|", "(space)", "(none)");
    public static List<String> decimalSeparator = Arrays.asList(".", ",", ":", ";", "-", "|", "(space)");

    // application elements
    private final static int[] ninePatch = new int[] {
            R.drawable.type01,
            R.drawable.type02,
            R.drawable.type03,
            R.drawable.type04,
            R.drawable.type05,
            R.drawable.type06,
            R.drawable.type07,
            R.drawable.type08,
            R.drawable.type09,
            R.drawable.type10
    };
    /**
     * Holds ten ids in the same order as ninePatch, so one index picks a matching pair from the
     * two tables; for example, index 0 gives type01 from ninePatch and type11 from this table.
     */
    private final static int[] ninePatchDown = new int[] {
            R.drawable.type11,
            R.drawable.type12,
            R.drawable.type13,
            R.drawable.type14,
            R.drawable.type15,
            R.drawable.type16,
            R.drawable.type17,
            R.drawable.type18,
            R.drawable.type19,
            R.drawable.type20
    };
    private final static int[] mainBackground = new int[] {
            R.drawable.background01,
            R.drawable.background02,
            R.drawable.background03,
            R.drawable.background04,
            R.drawable.background05,
            R.drawable.background06,
            R.drawable.background07,
            R.drawable.background08,
    };
    // sizes and ratios (min set in dp, prefer in columns)
    private static int minCellHeightDp = 100;  // initial height (dp) for recyclerview cell
    private static int minCellWidthDp = 100;    // initial width (dp)

    // Portrait orientation:
    private static int countersColumnsPortrait = 1;          // how many counters per row in portrait orientation
    private static int preferredCountersColumnsPortrait = 1; // preferred (when set manually) counters per row in portrait orientation

    // Landscape orientation:
    private static int countersColumnsLandscape = 1;             // how many counters per row in landscape orientation
    private static int preferredCountersColumnsLandscape = 1;    // preferred (when set manually) counters per row in landscape orientation


    /**
     * There is no bounds check, so a number outside 0 to 9 throws ArrayIndexOutOfBoundsException;
     * getNinePatchDown behaves the same way.
     */
    public static int getNinePatch(int number) {
        return ninePatch[number];
    }

    public static int getNinePatchDown(int number) {
        return ninePatchDown[number];
    }

    public static int getMainBackground(int number) {
        return mainBackground[number];
    }

    /**
     * Returns 8, so callers can keep an index for getMainBackground within 0 to 7.
     */
    public static int getMainBackgroundLength() {
        return mainBackground.length;
    }

    /**
     * Starts from the portrait value, so any orientation other than portrait or landscape, such as
     * ORIENTATION_UNDEFINED, falls back to the portrait count; getPreferredCountersColumns follows
     * the same pattern.
     */
    public static int getCountersColumns(int orientation) {
        int countersColumns = countersColumnsPortrait;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                countersColumns = countersColumnsPortrait;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                countersColumns = countersColumnsLandscape;
                break;
            default:
                break;
        }
        return countersColumns;
    }

    public static int getPreferredCountersColumns(int orientation) {
        int preferredCountersColumns = preferredCountersColumnsPortrait;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                preferredCountersColumns = preferredCountersColumnsPortrait;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                preferredCountersColumns = preferredCountersColumnsLandscape;
                break;
            default:
                break;
        }
        return preferredCountersColumns;
    }

    public static int getMinCellHeightDp() {
        return minCellHeightDp;
    }

    public static int getMinCellWidthDp() {
        return minCellWidthDp;
    }

    /**
     * These getters read static final fields declared at the end of the class. Their initializers
     * are compile-time constants, so the values are already in place however early a getter runs.
     */
    public static double getButtonsAlpha() {
        return buttonsAlpha;
    }

    public static double getRatioButtonCounter() {
        return ratioButtonCounter;
    }

    public static double getRatioButtonsOther() {
        return ratioButtonsOther;
    }

    public static double getCloseButtonSizeRatio() {
        return closeButtonSizeRatio;
    }

    public static double getCloseButtonMarginRatio() {
        return closeButtonMarginRatio;
    }

    public static int getCloseButtonMaxSizeDp() {
        return closeButtonMaxSizeDp;
    }

    public static int getCloseButtonMinSizeDp() {
        return closeButtonMinSizeDp;
    }

    public static void setMinCellHeightDp(int minCellHeightDp) {
        Display.minCellHeightDp = minCellHeightDp;
    }

    public static void setMinCellWidthDp(int minCellWidthDp) {
        Display.minCellWidthDp = minCellWidthDp;
    }

    /**
     * Only portrait or landscape updates a field, and any other orientation value leaves both
     * counts unchanged. The count is stored without checking that it is at least one.
     * setPreferredCountersColumns works the same way.
     */
    public static void setCountersColumns(int orientation, int countersColumns) {
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                countersColumnsPortrait = countersColumns;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                countersColumnsLandscape = countersColumns;
                break;
            default:
                break;
        }
    }

    public static void setPreferredCountersColumns(int orientation, int preferredCountersColumns) {
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                preferredCountersColumnsPortrait = preferredCountersColumns;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                preferredCountersColumnsLandscape = preferredCountersColumns;
                break;
            default:
                break;
        }
    }

    // initialisations
    private static final double buttonsAlpha = .90;                 // alpha for buttons
    private static final double ratioButtonCounter = 0.75 ;          // ratio for Counter [+] button (vs. other buttons)
    private static final double ratioButtonsOther = 0.25;           // ratio for the other buttons
    /**
     * Dividing both ratios by ratioButtonsOther turns them into weights relative to the other
     * buttons: 0.75 / 0.25 = 3.0 here and 0.25 / 0.25 = 1.0 on the next line, so the counter
     * button weighs three times as much as each other button.
     */
    private static final double weightButtonCounter = ratioButtonCounter / ratioButtonsOther;
    private static final double weightButtonsOther = ratioButtonsOther / ratioButtonsOther;
    /**
     * The close-button ratios and the dp limits below are only handed out through getters; the
     * class applies none of them itself.
     */
    private static final double closeButtonSizeRatio = .1;          // size ratio for close button
    private static final double closeButtonMarginRatio = .65;
    private static final int closeButtonMaxSizeDp = 32;             // max size for close button in dp
    private static final int closeButtonMinSizeDp = 12;             // min size for close button in dp
}
