/*
 * Gathers every key of a JSON object through @JsonAnySetter into a map from that key to an array
 * of Devotion. The LinkedHashMap keeps keys in the order the parser delivers them.
 */
package com.braravia.dvo.viewmodels.model;

import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MonthArray {
      private Map<String, Devotion[]> monthsMapping = new LinkedHashMap<>();

    @JsonAnySetter
    public void setDynamicProperty(String name, Devotion[] values) {
        monthsMapping.put(name, values);
    }

    public Map<String, Devotion[]> getMetadataMapping() {
        return monthsMapping;
    }

    /**
     * Replaces the backing map, so later setDynamicProperty calls add to the new map, and its
     * ordering rules apply.
     */
    public void setMetadataMapping(Map<String, Devotion[]> mapping) {
        this.monthsMapping = mapping;
    }

}
