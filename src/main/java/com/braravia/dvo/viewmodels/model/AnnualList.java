package com.braravia.dvo.viewmodels.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One year of the annual archive: the year as text and its devotions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnnualList {
    @JsonProperty("year")
    private String year;
    @JsonProperty("devotions")
    private Devotion[] devotions;

    public String getYear() {
        return year;
    }

    public Devotion[] getDevotions() {
        return devotions;
    }
}
