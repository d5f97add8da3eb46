/*
 * Stand-in for com.android.billingclient.api.ProductDetailsResponseListener (Google Play Billing
 * 8.0.0, where the answer is a QueryProductDetailsResult).
 */
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult);
}
