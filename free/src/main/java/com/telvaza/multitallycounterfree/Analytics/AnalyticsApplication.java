package com.telvaza.multitallycounterfree.Analytics;

import android.app.Application;
import android.util.Log;

/**
 * The application class. No analytics service can be reached, so each tracked event is written to
 * Android's log under one tag.
 */
public class AnalyticsApplication extends Application {
    private static final String TAG = "Analytics";

    private static AnalyticsApplication instance;

    public static AnalyticsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void trackException(Exception e) {
        Log.e(TAG, "Exception", e);
    }

    public void trackScreenView(String screenName) {
        Log.i(TAG, "Screen view: " + screenName);
    }
}
