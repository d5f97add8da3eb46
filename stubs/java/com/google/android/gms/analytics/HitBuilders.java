/*
 * Stand-in for com.google.android.gms.analytics.HitBuilders (Google Analytics for Android), with
 * only the builders and members that the app calls. A builder makes the hit as a map of Analytics
 * parameters; the stand-in Tracker takes it and sends nothing.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> map = new HashMap<>();
        private final List<Product> products = new ArrayList<>();
        private final Map<String, List<Product>> impressions = new LinkedHashMap<>();
        private ProductAction productAction;

        /**
         * A null paramName goes into the map here, whereas the library logs a warning and skips
         * it.
         */
        @SuppressWarnings("unchecked")
        protected T set(String paramName, String paramValue) {
            map.put(paramName, paramValue);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setAll(Map<String, String> params) {
            map.putAll(params);
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return set("&cd" + index, dimension);
        }

        @SuppressWarnings("unchecked")
        public T addProduct(Product product) {
            products.add(product);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setProductAction(ProductAction action) {
            productAction = action;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T addImpression(Product product, String impressionList) {
            impressions.computeIfAbsent(impressionList, list -> new ArrayList<>()).add(product);
            return (T) this;
        }

        /**
         * Products are numbered from 1 (&pr1id, ...), as are impression lists (&il1nm) and their
         * products (&il1pi1id, ...).
         */
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>(map);
            if (productAction != null) {
                hit.putAll(productAction.build());
            }
            for (int i = 0; i < products.size(); i++) {
                hit.putAll(products.get(i).build("&pr" + (i + 1)));
            }
            int listIndex = 1;
            for (Map.Entry<String, List<Product>> list : impressions.entrySet()) {
                hit.put("&il" + listIndex + "nm", list.getKey());
                for (int i = 0; i < list.getValue().size(); i++) {
                    hit.putAll(list.getValue().get(i).build("&il" + listIndex + "pi" + (i + 1)));
                }
                listIndex++;
            }
            return hit;
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }
}
