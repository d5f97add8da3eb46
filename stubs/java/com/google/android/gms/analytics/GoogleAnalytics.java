/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics for Android),
 * with only the members that the app calls. Its trackers take the hits and send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The tracker configuration (an XML resource for the real library) is not needed: nothing is
     * sent.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
