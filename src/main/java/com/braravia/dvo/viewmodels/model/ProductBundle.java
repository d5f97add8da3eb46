package com.braravia.dvo.viewmodels.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The product that sells a devotion or a collection. track is "true" once the user owns it, and a
 * non-empty error means the product is not on sale yet; the error text is shown as it is.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductBundle {
    @JsonProperty("name")
    private String name;
    @JsonProperty("description")
    private String description;
    @JsonProperty("description2")
    private String description2;
    @JsonProperty("description3")
    private String description3;
    /**
     * The Play product id.
     */
    @JsonProperty("bundle_name")
    private String bundleName;
    @JsonProperty("price")
    private double price;
    @JsonProperty("track")
    private String track;
    @JsonProperty("error")
    private String error;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDescription2() {
        return description2;
    }

    public String getDescription3() {
        return description3;
    }

    public String getBundleName() {
        return bundleName;
    }

    public double getPrice() {
        return price;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public String getError() {
        return error;
    }
}
