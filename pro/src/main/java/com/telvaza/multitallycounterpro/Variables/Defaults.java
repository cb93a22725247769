/*
 * Keeps one process-wide set of default settings in static fields: a name, a starting count, a
 * BigDecimal multiplier, an integer background choice, long bounds with flags that switch them on,
 * display flags, and a decimal-fraction limit. Each value is read through a static getter and
 * replaced through a matching setter. Whatever one caller sets is what every later reader sees
 * until it is set again. Setters store their argument as given, with no range or null check, and
 * nothing keeps minCount at or below maxCount.
 */
package com.telvaza.multitallycounterpro.Variables;

import java.math.BigDecimal;

public class Defaults {
    private static String name = "Item";
    private static long count = 0;
    /**
     * BigDecimal is immutable, so getMultiplier can hand out this shared reference without any
     * caller being able to change the stored default in place; a multiplier of one leaves any
     * product unchanged.
     */
    private static BigDecimal multiplier = BigDecimal.ONE;
    private static int buttonBackground = 0;
    /**
     * The bounds start at the two ends of the long range. Even with activeMaxCount or
     * activeMinCount turned on, no long value lies outside them until setMaxCount or setMinCount
     * narrows them.
     */
    private static long maxCount = Long.MAX_VALUE;
    private static long minCount = Long.MIN_VALUE;
    private static boolean activeName = true;
    private static boolean activeMultiplier = true;
    private static boolean activeMaxCount = false;
    private static boolean activeMinCount = false;
    private static boolean ShowMultiplier = false;
    private static boolean ShowMaxCount = false;
    private static boolean ShowMinCount = false;
    private static boolean SwitchCountAndWeightedCount = false;
    /**
     * The limit of 3 is kept while this flag is false, so turning the flag on later applies 3
     * unless setMaxDecimalFraction has replaced it in the meantime.
     */
    private static boolean activeMaxDecimalFraction = false;
    private static int maxDecimalFraction = 3;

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

    public static void setName(String defaultName) {
        name = defaultName;
    }

    public static void setCount(long defaultCount) {
        count = defaultCount;
    }

    /**
     * Stores the reference itself with no null check, so passing null makes getMultiplier return
     * null to every later caller.
     */
    public static void setMultiplier(BigDecimal defaultWeight) {
        multiplier = defaultWeight;
    }

    public static void setButtonBackground(int defaultButtonBackground) {
        buttonBackground = defaultButtonBackground;
    }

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
