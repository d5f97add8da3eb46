/*
 * Plain mutable bean for one carousel page: the caller fills title, description and image through
 * the setters and reads them back; nothing here is annotated for a JSON parser.
 */
package com.braravia.dvo.viewmodels.model;

/**
 * One page of the launch screen carousel. The image is a drawable name.
 */
public class LaunchScreenPromoContent {
    private String title;
    private String description;
    /**
     * A name rather than a numeric id, so it must be resolved to a drawable before it can be
     * shown.
     */
    private String imageResourceName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageResourceName() {
        return imageResourceName;
    }

    public void setImageResourceName(String imageResourceName) {
        this.imageResourceName = imageResourceName;
    }
}
