/*
 * Outer level of a two-level JSON shape: each key of the object maps to a MonthArray, which in
 * turn maps its own keys to Devotion arrays. A HashMap is used here, so unlike MonthArray no key
 * order is kept.
 */
package com.braravia.dvo.viewmodels.model;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SeriesArray {
    private Map<String, MonthArray> metadataMapping = new HashMap<>();


    @JsonAnySetter
    public void setDynamicProperty(String name, MonthArray values) {
        metadataMapping.put(name, values);
    }

    public Map<String, MonthArray> getMetadataMapping() {
        return metadataMapping;
    }

    public void setMetadataMapping(Map<String, MonthArray> mapping) {
        this.metadataMapping = mapping;
    }

}
