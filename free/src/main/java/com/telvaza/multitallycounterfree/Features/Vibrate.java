/*
 * Static helpers that look up the system vibrator on each call and vibrate for 100 ms or for a
 * given number of milliseconds; the static field is overwritten every time.
 */
package com.telvaza.multitallycounterfree.Features;

import android.content.Context;
import android.os.Vibrator;

public class Vibrate {

    static Vibrator vibrator;

    public static void vibrate(Context context){
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
    }

    public static void vibrate(Context context, int millisecond){
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(millisecond);
    }

}
