/*
 * Plain mutable bean for one gift entry, filled by the caller through its setters and carrying no
 * parser annotations.
 */
package com.braravia.dvo.viewmodels.model;

/**
 * A gift shown in the gift inventory tabs.
 */
public class GiftInventory {
    /**
     * All three fields stay null until their setters are called.
     */
    private String title;
    private String description;
    private String backgroundImageUrl;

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

    public void setBackgroundImageUrl(String backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
    }
}
