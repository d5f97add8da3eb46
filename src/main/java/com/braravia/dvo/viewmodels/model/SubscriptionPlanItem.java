/*
 * Wraps a Play Billing ProductDetails and derives a subscription length from its product id. The
 * constructor runs setupPlan once: the two subscription ids give 1 or 12 months, and any other id,
 * including every archive and collection id listed here, leaves the value at 0. The string
 * constants are the product ids the app matches against.
 */
package com.braravia.dvo.viewmodels.model;

import com.android.billingclient.api.ProductDetails;

public class SubscriptionPlanItem {
    // Subscription's ID
    public static final String SUB_PREMIUM_1_MONTHS_ID = "com.braravia.bibleverses.sub1month";
    public static final String SUB_PREMIUM_12_MONTHS_ID = "com.braravia.bibleverses.sub1year";

    // In-app archive products
    public static final String INAPP_H1_2013 = "com.braravia.bibleverses.h12013";
    public static final String INAPP_H2_2013 = "com.braravia.bibleverses.h22013";
    public static final String INAPP_Y_2013 = "com.braravia.bibleverses.y2013";

    public static final String INAPP_H1_2014 = "com.braravia.bibleverses.h12014";
    public static final String INAPP_H2_2014 = "com.braravia.bibleverses.h22014";
    public static final String INAPP_Y_2014 = "com.braravia.bibleverses.y2014";

    public static final String INAPP_H1_2015 = "com.braravia.bibleverses.h12015";
    public static final String INAPP_H2_2015 = "com.braravia.bibleverses.h22015";
    public static final String INAPP_Y_2015 = "com.braravia.bibleverses.y2015";

    public static final String INAPP_H1_2016 = "com.braravia.bibleverses.h12016";
    public static final String INAPP_H2_2016 = "com.braravia.bibleverses.h22016";
    public static final String INAPP_Y_2016 = "com.braravia.bibleverses.y2016";

    public static final String INAPP_H1_2017 = "com.braravia.bibleverses.h12017";
    public static final String INAPP_H2_2017 = "com.braravia.bibleverses.h22017";
    public static final String INAPP_Y_2017 = "com.braravia.bibleverses.y2017";

    public static final String INAPP_H1_2018 = "com.braravia.bibleverses.h12018";
    public static final String INAPP_H2_2018 = "com.braravia.bibleverses.h22018";
    public static final String INAPP_Y_2018 = "com.braravia.bibleverses.y2018";

    public static final String INAPP_H1_2019 = "com.braravia.bibleverses.h12019";
    public static final String INAPP_H2_2019 = "com.braravia.bibleverses.h22019";
    public static final String INAPP_Y_2019 = "com.braravia.bibleverses.y2019";

    public static final String INAPP_H1_2020 = "com.braravia.bibleverses.h1_a_2020";
    public static final String INAPP_H2_2020 = "com.braravia.bibleverses.h2_a_2020";
    public static final String INAPP_Y_2020 = "com.braravia.bibleverses.y_a_2020";

    public static final String INAPP_H1_2021 = "com.braravia.bibleverses.h12021";
    public static final String INAPP_H2_2021 = "com.braravia.bibleverses.h22021";
    public static final String INAPP_Y_2021 = "com.braravia.bibleverses.y2021";

    // Collections
    public static final String INAPP_COLLECTION_1 = "com.braravia.bibleverses.collection1";
    public static final String INAPP_COLLECTION_2 = "com.braravia.bibleverses.collection2";
    public static final String INAPP_COLLECTION_3 = "com.braravia.bibleverses.collection3";
    public static final String INAPP_COLLECTION_4 = "com.braravia.bibleverses.collection4";

    private final ProductDetails productDetails;
    /**
     * Stays 0 for any product that is not one of the two subscription ids; the value is fixed once
     * the constructor returns.
     */
    private int subscriptionMonths = 0;

    /**
     * productDetails must be non-null, because setupPlan calls getProductId on it straight away.
     */
    public SubscriptionPlanItem(ProductDetails productDetails) {
        this.productDetails = productDetails;
        setupPlan();
    }

    private void setupPlan() {
        // The String switch compares by equals. For example, the id INAPP_Y_2021 matches no case
        // and leaves subscriptionMonths at 0, while SUB_PREMIUM_12_MONTHS_ID sets it to 12.
        switch (productDetails.getProductId()) {
            case SUB_PREMIUM_1_MONTHS_ID:
                subscriptionMonths = 1;
                break;
            case SUB_PREMIUM_12_MONTHS_ID:
                subscriptionMonths = 12;
                break;
            default:
                break;
        }
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public int getSubscriptionMonths() {
        return subscriptionMonths;
    }
}
