/*
 * Part of the stand-in for Google Play Billing 8.0.0 (com.android.billingclient.api); the real
 * library has no such class. FOR TESTS ONLY: the app never calls it. It decides how the stand-in
 * BillingClient ends a purchase flow: unpaid (the default) or paid.
 */
package com.android.billingclient.api;

public final class BillingTestControl {
    private static boolean paid;

    private BillingTestControl() {
    }

    /**
     * For tests only. true: every later purchase flow answers OK with a PURCHASED Purchase of its
     * product (new order id and token). false, the default: every flow ends USER_CANCELED without
     * a purchase.
     */
    public static void setPaid(boolean paid) {
        BillingTestControl.paid = paid;
    }

    static boolean isPaid() {
        return paid;
    }
}
