/*
 * Stand-in for com.android.billingclient.api.BillingResult (Google Play Billing 8.0.0), with only
 * the members that the app calls.
 */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
