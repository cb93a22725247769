/*
 * Vibrates the device for 100 ms or for a given number of milliseconds, fetching the system
 * Vibrator on every call and keeping the last one in a static field.
 */
package com.telvaza.multitallycounterpro.Features;

import android.content.Context;
import android.os.Vibrator;

public class Vibrate {
    static Vibrator vibrator;

    public static void vibrate(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
    }

    public static void vibrate(Context context, int millisecond) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(millisecond);
    }
}
