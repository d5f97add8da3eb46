/*
 * Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics for Android), with only
 * the members that the app calls. There is no Analytics service here: it takes the values and the
 * hits and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        // No advertising id is collected: nothing is sent.
    }

    public void set(String key, String value) {
        // No later hit is sent, so no value is kept for it.
    }

    public void setScreenName(String screenName) {
        // No later hit is sent, so no screen name is kept for it.
    }

    public void send(Map<String, String> params) {
        // Sends nothing.
    }
}
