/*
 * Holds the app-wide default settings for counters as mutable static fields, read and written
 * through static getters and setters that do no validation. The Counter constructor copies these
 * values, so a change here reaches only counters created afterwards. Counter's increase, decrease
 * and reset methods read the default multiplier and default count again each time they run.
 */
package com.telvaza.multitallycounterfree.Variables;

import java.math.BigDecimal;

public class Defaults {
    // Defaults values for every counter.
    private static String name = "Item";
    /**
     * Starting count for a new counter, and the value resetCount goes back to; 0 unless setCount
     * changes it.
     */
    private static long count = 0;
    /**
     * BigDecimal.ONE keeps the weighted count equal to the plain count until another multiplier is
     * chosen, e.g. count 7 times 1 gives 7.
     */
    private static BigDecimal multiplier = BigDecimal.ONE;
    /**
     * Index into Display's ten nine-patch drawables, so valid values run 0 to 9; it is used only
     * when counters do not roll through colours.
     */
    private static int buttonBackground = 0;
    /**
     * The extreme long values leave the range open; the bounds take effect only when the matching
     * active switch is true.
     */
    private static long maxCount = Long.MAX_VALUE;
    private static long minCount = Long.MIN_VALUE;

    // Defaults active switches for every counter.
    private static boolean activeName = true;
    /**
     * Only the name switch starts on, so a new counter has no bounds and its weighted total equals
     * its count.
     */
    private static boolean activeMultiplier = false;
    private static boolean activeMaxCount = false;
    private static boolean activeMinCount = false;

    // Text view of Multiplier, Max Count and Min Count visibility.
    private static boolean ShowMultiplier = false;
    private static boolean ShowMaxCount = false;
    private static boolean ShowMinCount = false;

    // Switch visibility.
    private static boolean SwitchCountAndWeightedCount = false;

    // Max Decimal Fractions.
    private static boolean activeMaxDecimalFraction = false;
    /**
     * Number of fraction digits, paired with activeMaxDecimalFraction, which starts off.
     */
    private static int maxDecimalFraction = 3;

    /*
     * Getters
     */
    public static String getName() {
        return name;
    }

    public static long getCount() {
        return count;
    }

    public static BigDecimal getMultiplier() {
        return multiplier;
    }

    public static int getButtonBackground() {
        return buttonBackground;
    }

    public static long getMaxCount() {
        return maxCount;
    }

    public static long getMinCount() {
        return minCount;
    }

    public static boolean isActiveName() {
        return activeName;
    }

    public static boolean isActiveMultiplier() {
        return activeMultiplier;
    }

    public static boolean isActiveMaxCount() {
        return activeMaxCount;
    }

    public static boolean isActiveMinCount() {
        return activeMinCount;
    }

    public static boolean isShowMultiplier() {
        return ShowMultiplier;
    }

    public static boolean isShowMaxCount() {
        return ShowMaxCount;
    }

    public static boolean isShowMinCount() {
        return ShowMinCount;
    }

    public static boolean isSwitchCountAndWeightedCount() {
        return SwitchCountAndWeightedCount;
    }

    public static boolean isActiveMaxDecimalFraction() {
        return activeMaxDecimalFraction;
    }

    public static int getMaxDecimalFraction() {
        return maxDecimalFraction;
    }

    /*
     * Setters
     */
    public static void setName(String defaultName) {
        // Setters store the argument as given, with no check for null, for a zero multiplier or
        // for a min above the max.
        name = defaultName;
    }

    public static void setCount(long defaultCount) {
        count = defaultCount;
    }

    public static void setMultiplier(BigDecimal defaultWeight) {
        multiplier = defaultWeight;
    }

    public static void setButtonBackground(int defaultButtonBackground) {
        buttonBackground = defaultButtonBackground;
    }

    /**
     * Changing the default max does not alter existing counters, because each counter keeps its
     * own copy from construction.
     */
    public static void setMaxCount(long maxCount) {
        Defaults.maxCount = maxCount;
    }

    public static void setMinCount(long minCount) {
        Defaults.minCount = minCount;
    }

    public static void setActiveName(boolean activeName) {
        Defaults.activeName = activeName;
    }

    public static void setActiveMultiplier(boolean activeMultiplier) {
        Defaults.activeMultiplier = activeMultiplier;
    }

    public static void setActiveMaxCount(boolean activeMaxCount) {
        Defaults.activeMaxCount = activeMaxCount;
    }

    public static void setActiveMinCount(boolean activeMinCount) {
        Defaults.activeMinCount = activeMinCount;
    }

    public static void setShowMultiplier(boolean showMultiplier) {
        ShowMultiplier = showMultiplier;
    }

    public static void setShowMaxCount(boolean showMaxCount) {
        ShowMaxCount = showMaxCount;
    }

    public static void setShowMinCount(boolean showMinCount) {
        ShowMinCount = showMinCount;
    }

    public static void setSwitchCountAndWeightedCount(boolean switchCountAndWeightedCount) {
        SwitchCountAndWeightedCount = switchCountAndWeightedCount;
    }

    public static void setActiveMaxDecimalFraction(boolean activeMaxDecimalFraction) {
        Defaults.activeMaxDecimalFraction = activeMaxDecimalFraction;
    }

    public static void setMaxDecimalFraction(int maxDecimalFraction) {
        Defaults.maxDecimalFraction = maxDecimalFraction;
    }
}
