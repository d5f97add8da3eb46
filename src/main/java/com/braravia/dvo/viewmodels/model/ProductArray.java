/*
 * Groups product info from JSON into three parts: archive arrays keyed by string, single
 * subscription products keyed by string, and a plain list of collection products. Only the archive
 * getter transforms anything; it returns a key-sorted copy on each call and leaves the stored map
 * unchanged.
 */
package com.braravia.dvo.viewmodels.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductArray {
    @JsonProperty("half_year_archive_array")
    private Map<String, ProductInfo[]> halfYearArchiveMapping = new HashMap<>();
    @JsonProperty("subscription_product_array")
    private Map<String, ProductInfo> subscriptionMapping = new HashMap<>();
    @JsonProperty("collection_product_array")
    private List<ProductInfo> collectionMapping = new ArrayList<>();

    /**
     * Returns null for null input and the same map object for empty input. Otherwise it returns a
     * new LinkedHashMap ordered by String.compareTo in descending order, holding the same array
     * references. Keys "2019", "2021" and "2020" come out as 2021, 2020, 2019. The comparison is
     * lexicographic, so "9" sorts before "10".
     */
    private static Map<String, ProductInfo[]> sortMapKeyByComparator(final Map<String, ProductInfo[]> inputMap) {
        Map<String, ProductInfo[]> map = inputMap;
        if (map != null && !map.isEmpty()) {
            List<Map.Entry<String, ProductInfo[]>> list = new LinkedList<Map.Entry<String, ProductInfo[]>>(map.entrySet());
            // Sort by key in descending order
            Collections.sort(list, (first, second) -> second.getKey().compareTo(first.getKey()));

            // Copy the sorted entries into a LinkedHashMap to preserve the insertion order
            map = new LinkedHashMap<String, ProductInfo[]>();
            for (Map.Entry<String, ProductInfo[]> entry : list) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    public Map<String, ProductInfo[]> getHalfYearArchiveMapping() {
        // Re-sorts on every call, so edits to a non-empty returned map never reach the stored
        // field.
        return sortMapKeyByComparator(halfYearArchiveMapping);
    }

    public void setHalfYearArchiveMapping(Map<String, ProductInfo[]> halfYearArchiveMapping) {
        this.halfYearArchiveMapping = halfYearArchiveMapping;
    }

    public Map<String, ProductInfo> getSubscriptionMapping() {
        return subscriptionMapping;
    }

    public void setSubscriptionMapping(Map<String, ProductInfo> subscriptionMapping) {
        this.subscriptionMapping = subscriptionMapping;
    }

    public List<ProductInfo> getCollectionMapping() {
        return collectionMapping;
    }

    public void setCollectionMapping(List<ProductInfo> collectionMapping) {
        this.collectionMapping = collectionMapping;
    }
}
