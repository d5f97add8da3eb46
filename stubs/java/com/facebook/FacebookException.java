/*
 * Stand-in for com.facebook.FacebookException (Facebook Android SDK). The stand-in sign-in never
 * fails, so nothing throws it; the app only tests for it.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
