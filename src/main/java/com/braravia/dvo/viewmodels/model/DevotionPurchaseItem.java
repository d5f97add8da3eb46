package com.braravia.dvo.viewmodels.model;

/**
 * One purchase option read with Gson from the bundled purchase options asset. The image is a
 * drawable name.
 */
public class DevotionPurchaseItem {
    private String title;
    private String description;
    private String imageResourceName;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageResourceName() {
        return imageResourceName;
    }
}
