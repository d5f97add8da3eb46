/*
 * Stand-in for com.facebook.CallbackManager (Facebook Android SDK), with only the members that the
 * app calls. The stand-in log-in starts no Facebook activity, so no result ever comes back through
 * onActivityResult: LoginManager answers the registered callback itself.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            // No Facebook activity result is ever handled here.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
