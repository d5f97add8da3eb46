/*
 * Stand-in for com.facebook.FacebookSdk (Facebook Android SDK), with only the members that the app
 * calls. The stand-in sign-in needs no app id, no network and no setting up.
 */
package com.facebook;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void setAutoInitEnabled(boolean flag) {
        // Nothing to start: the stand-in is always ready.
    }

    public static void fullyInitialize() {
        // Nothing to start: the stand-in is always ready.
    }
}
