/*
 * Holds one collection as Jackson reads it from the server's JSON. Snake_case keys map onto the
 * annotated fields, and keys not declared here are skipped. The nested bundle and series objects
 * are parsed into their own beans.
 */
package com.braravia.dvo.viewmodels.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A collection of series, sold as one bundle. Every getter has a setter so that a cached
 * Collection[] reads back through Jackson.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Collection {
    @JsonProperty("id")
    private int id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("image_path")
    private String imagePath;
    /**
     * The bundle_id key carries a whole product object, not a number, and is parsed into a
     * ProductBundle.
     */
    @JsonProperty("bundle_id")
    private ProductBundle productBundle;
    /**
     * Null when the key is absent; an empty JSON array gives a zero-length array.
     */
    @JsonProperty("series")
    private Series[] series;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public ProductBundle getProductBundle() {
        return productBundle;
    }

    public void setProductBundle(ProductBundle productBundle) {
        this.productBundle = productBundle;
    }

    public Series[] getSeries() {
        return series;
    }
}
