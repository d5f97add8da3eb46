/*
 * Stand-in for com.google.android.gms.analytics.ecommerce.Product (Google Analytics for Android),
 * with only the members that the app calls, plus build(prefix) that the stand-in HitBuilders uses
 * to put the product into a hit.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {
    private final Map<String, String> map = new HashMap<>();

    public Product setId(String value) {
        map.put("id", value);
        return this;
    }

    public Product setName(String value) {
        map.put("nm", value);
        return this;
    }

    public Product setCategory(String value) {
        map.put("ca", value);
        return this;
    }

    public Product setBrand(String value) {
        map.put("br", value);
        return this;
    }

    public Product setVariant(String value) {
        map.put("va", value);
        return this;
    }

    public Product setPrice(double value) {
        map.put("pr", String.valueOf(value));
        return this;
    }

    public Product setQuantity(int value) {
        map.put("qt", String.valueOf(value));
        return this;
    }

    public Map<String, String> build(String prefix) {
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.put(prefix + entry.getKey(), entry.getValue());
        }
        return params;
    }
}
