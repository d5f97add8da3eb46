package com.braravia.dvo.viewmodels.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A file reference inside a devotion, such as its background image: only its URL is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileType {
    @JsonProperty("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
