package com.braravia.dvo.viewmodels.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A devotion category. The type is a lowercase word that also names its background drawable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Category {
    @JsonProperty("id")
    private int id;
    @JsonProperty("type")
    private String type;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
