package com.braravia.dvo.viewmodels.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A series inside a collection. The type is the series' display name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Series {
    @JsonProperty("id")
    private int id;
    @JsonProperty("type")
    private String type;
    @JsonProperty("image_path")
    private String imagePath;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getImagePath() {
        return imagePath;
    }
}
