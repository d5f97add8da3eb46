/*
 * Jackson-mapped link between a user and a devotion: devo_id carries the devotion key as a string,
 * while devo holds a nested Devotion decoded by the same mapper, with unknown keys skipped.
 */
package com.braravia.dvo.viewmodels.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Favourite {
    @JsonProperty("id")
    private int id;
    @JsonProperty("devo_id")
    private String devotionId;
    @JsonProperty("user_id")
    private int userId;
    /**
     * Parsed with Devotion's own Jackson annotations, so its image getters apply their .webp
     * handling here too.
     */
    @JsonProperty("devo")
    private Devotion devotion;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDevotionId() {
        return devotionId;
    }

    public void setDevotionId(String devotionId) {
        this.devotionId = devotionId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public Devotion getDevotion() {
        return devotion;
    }

    public void setDevotion(Devotion devotion) {
        this.devotion = devotion;
    }


}
