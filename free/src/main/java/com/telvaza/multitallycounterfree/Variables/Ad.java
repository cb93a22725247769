package com.telvaza.multitallycounterfree.Variables;

/**
 * clickedAction holds one of the ACTION_ ids below; its starting 0 matches none of them.
 */
public class Ad {
    // Id of the ad clicked.
    public static int clickedAction = 0;

    // Ad action ids.
    public static final int ACTION_1 = 1;
    public static final int ACTION_2 = 2;

    public static final int ACTION_4 = 4;

    public static final int ACTION_10 = 10;

    public static final int ACTION_25 = 25;

    // Interstitial Ad
    public static final int CLICK_TO_INTERSTITIAL = 100;
}
