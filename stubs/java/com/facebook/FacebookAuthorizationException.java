/*
 * Stand-in for com.facebook.FacebookAuthorizationException (Facebook Android SDK). The stand-in
 * sign-in never fails, so nothing throws it; the app only tests for it.
 */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
}
