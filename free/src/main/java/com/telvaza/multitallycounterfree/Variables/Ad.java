package com.telvaza.multitallycounterfree.Variables;

/**
 * clickedAction sums the ACTION_ weights of the actions taken since the last interstitial.
 */
public class Ad {
    // Weight of the actions taken.
    public static int clickedAction = 0;

    // Ad action weights.
    public static final int ACTION_1 = 1;
    public static final int ACTION_2 = 2;

    public static final int ACTION_4 = 4;

    public static final int ACTION_10 = 10;

    public static final int ACTION_25 = 25;

    // Interstitial Ad
    public static final int CLICK_TO_INTERSTITIAL = 100;
}
