package com.android.billingclient.api;

/** Test code only: sets the billing stand-in paid or unpaid (the default). */
public final class BillingTestControl {

    private BillingTestControl() {
    }

    /** true: every later purchase flow answers OK with a purchase of its product. */
    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
    }
}
