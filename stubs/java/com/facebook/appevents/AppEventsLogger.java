/*
 * Stand-in for com.facebook.appevents.AppEventsLogger (Facebook Android SDK), with only the members
 * that the app calls. App events are taken and sent nowhere.
 */
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        // Sends nothing: there is no Facebook service here.
    }
}
