/*
 * Stand-in for com.google.android.gms.analytics.ecommerce.ProductAction (Google Analytics for
 * Android), with only the members that the app calls, plus build() that the stand-in HitBuilders
 * uses to put the action into a hit.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> map = new HashMap<>();

    public ProductAction(String action) {
        map.put("&pa", action);
    }

    public ProductAction setProductActionList(String value) {
        map.put("&pal", value);
        return this;
    }

    public ProductAction setTransactionId(String value) {
        map.put("&ti", value);
        return this;
    }

    public ProductAction setTransactionAffiliation(String value) {
        map.put("&ta", value);
        return this;
    }

    public ProductAction setTransactionRevenue(double value) {
        map.put("&tr", String.valueOf(value));
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(map);
    }
}
