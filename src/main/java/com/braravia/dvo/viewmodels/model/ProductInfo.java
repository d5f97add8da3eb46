/*
 * Describes one shop product. Jackson maps the snake_case listing keys onto the annotated fields
 * and skips the rest. The three unannotated fields stay null until set. halfYearArchiveMapping
 * holds further ProductInfo arrays, so one product can own a tree of archive products.
 */
package com.braravia.dvo.viewmodels.model;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One product of the shop listing. The server fills the JSON properties; productType,
 * imageResourceName (a drawable name) and halfYearArchiveMapping are set by the app when it
 * builds the listing. track is "true" once the user owns the product.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductInfo {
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
    /**
     * Read as a JSON number; when the price key is missing it stays 0.0, so a zero price cannot be
     * told apart from no price.
     */
    @JsonProperty("price")
    private double price;
    @JsonProperty("thumbnail_url")
    private String thumbnailUrl;
    /**
     * Kept as text, not a boolean; null or any text other than "true" means the product is not
     * owned.
     */
    @JsonProperty("track")
    private String track;

    /**
     * Carries no annotation, but its public setter still lets Jackson fill it from a productType
     * key if the server ever sends one.
     */
    private String productType;
    private String imageResourceName;
    /**
     * Keyed by a text label, each value an array of products. The setter stores the map as given,
     * so later changes to the caller's map show here too.
     */
    private Map<String, ProductInfo[]> halfYearArchiveMapping;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription2() {
        return description2;
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public String getDescription3() {
        return description3;
    }

    public void setDescription3(String description3) {
        this.description3 = description3;
    }

    public String getBundleName() {
        return bundleName;
    }

    public double getPrice() {
        return price;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTrack() {
        return track;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getImageResourceName() {
        return imageResourceName;
    }

    public void setImageResourceName(String imageResourceName) {
        this.imageResourceName = imageResourceName;
    }

    public Map<String, ProductInfo[]> getHalfYearArchiveMapping() {
        return halfYearArchiveMapping;
    }

    public void setHalfYearArchiveMapping(Map<String, ProductInfo[]> halfYearArchiveMapping) {
        this.halfYearArchiveMapping = halfYearArchiveMapping;
    }
}
