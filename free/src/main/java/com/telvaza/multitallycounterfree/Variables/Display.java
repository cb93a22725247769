/*
 * Holds fixed layout constants and a few mutable layout settings for the counter grid as static
 * members. These cover button transparency, the share of space for counter buttons against other
 * buttons, close-button sizing, minimum cell size, column counts per orientation, drawable
 * resource tables for button and background styles, and separator choices. Per-orientation values
 * sit in separate portrait and landscape fields, and the orientation getters and setters choose
 * one by matching Configuration orientation constants. Callers index the drawable tables directly,
 * so indexes must stay within the table lengths.
 */
package com.telvaza.multitallycounterfree.Variables;

import android.content.res.Configuration;

import com.telvaza.multitallycounterfree.MainActivity;
import com.telvaza.multitallycounterfree.R;

import java.util.Arrays;
import java.util.List;

public class Display extends MainActivity {
    // Defines the display, cannot be seen or edited by user.

    private final static double buttonsAlpha = 0.9;
    /**
     * Counter buttons take 0.75 of the space and other buttons the remaining 0.25; the weights 3.0
     * and 1.0 give the same split, since 3 / (3 + 1) = 0.75.
     */
    private final static double ratioButtonCounter  = 0.75;
    private final static double ratioButtonsOther = 1-ratioButtonCounter;
    private final static double weightButtonCounter = 3.0;
    private final static double weightButtonsOther = 1.0;

    // Close button size and margin.
    private final static double closeButtonSizeRatio = 0.1;
    /**
     * closeButtonSizeRatio (0.1) and this margin ratio are plain factors; the dp values below are
     * the upper and lower size limits handed to callers.
     */
    private final static double closeButtonMarginRatio = 0.65;
    private final static int closeButtonMaxSizeDp = 32;
    private final static int closeButtonMinSizeDp = 12;

    // Minimum size for Counter Buttons in DP.
    private static int minCellHeightDp = 100;
    /**
     * Minimum cell height and width start at 100 dp; besides the column counts they are the only
     * sizing values with setters.
     */
    private static int minCellWidthDp = 100;

    // Counter Buttons number of columns visible, portrait and landscape.
    private static int countersColumnsPortrait = 1;
    /**
     * Actual and preferred column counts are kept apart for each orientation, and all start at 1.
     */
    private static int preferredCountersColumnsPortrait = 1;
    private static int countersColumnsLandscape = 1;
    private static int preferredCountersColumnsLandscape = 1;

    // Drawable 9-patch for buttons.
    private final static int[] ninePatch = {R.drawable.type01, R.drawable.type02, R.drawable.type03, R.drawable.type04, R.drawable.type05, R.drawable.type06, R.drawable.type07, R.drawable.type08, R.drawable.type09, R.drawable.type10};
    /**
     * ninePatchDown lines up with ninePatch index for index, both ten entries long, so one
     * background index from 0 to 9 selects both drawables of a counter.
     */
    private final static int[] ninePatchDown = {R.drawable.type11, R.drawable.type12, R.drawable.type13, R.drawable.type14, R.drawable.type15, R.drawable.type16, R.drawable.type17, R.drawable.type18, R.drawable.type19, R.drawable.type20};
    /**
     * Eight entries; getMainBackgroundLength lets callers stay within indexes 0 to 7.
     */
    private final static int[] mainBackground = {R.drawable.background01, R.drawable.background02, R.drawable.background03, R.drawable.background04, R.drawable.background05, R.drawable.background06, R.drawable.background07, R.drawable.background08};
    

    public static int getNinePatch(int number) {
        // No bounds check: an index outside 0 to 9 throws ArrayIndexOutOfBoundsException.
        return ninePatch[number];
    }
    public static int getNinePatchDown(int number) {
        return ninePatchDown[number];
    }
    public static int getMainBackground(int number) { return mainBackground[number]; }
    public static int getMainBackgroundLength() {
        return mainBackground.length;
    }

    public static double getButtonsAlpha() {
        return buttonsAlpha;
    }
    public static double getRatioButtonCounter() {
        return ratioButtonCounter;
    }
    /**
     * Derived as 1 - 0.75 = 0.25 when the class is initialised.
     */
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

    public static int getCountersColumns(int orientation) {
        // Starts with the portrait value so that any orientation other than landscape, such as
        // ORIENTATION_UNDEFINED, falls back to portrait.
        int countersColumns = countersColumnsPortrait;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                countersColumns = countersColumnsPortrait;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                countersColumns = countersColumnsLandscape;
                break;
        }
        return countersColumns;
    }
    public static int getPreferredCountersColumns(int orientation) {
        // Same fallback: an orientation that is neither portrait nor landscape returns the
        // portrait preference.
        int preferredCountersColumns = preferredCountersColumnsPortrait;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                preferredCountersColumns = preferredCountersColumnsPortrait;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                preferredCountersColumns = preferredCountersColumnsLandscape;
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
     * No range check; a zero or negative size is stored as given.
     */
    public static void setMinCellHeightDp(int minCellHeightDp) {
        Display.minCellHeightDp = minCellHeightDp;
    }
    public static void setMinCellWidthDp(int minCellWidthDp) {
        Display.minCellWidthDp = minCellWidthDp;
    }

    public static void setCountersColumns(int orientation, int countersColumns) {
        // Orientations other than portrait and landscape match no case, so the call changes
        // nothing.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                countersColumnsPortrait = countersColumns;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                countersColumnsLandscape = countersColumns;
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
        }
    }

    // Default value of List of digit separators.
    public static List<String> digitSeparator = Arrays.asList(",", ".", ":", ";", "-", "|", "(space)", "(none)");

    // Default of List of decimal separators.
    public static List<String> decimalSeparator = Arrays.asList(".", ",", ":", ";", "-", "|", "(space)");
}
