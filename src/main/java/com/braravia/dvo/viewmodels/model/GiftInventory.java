package com.braravia.dvo.viewmodels.model;

/**
 * A gift shown in the gift inventory tabs. The description accessors keep their misspelt names,
 * as the callers use them.
 */
public class GiftInventory {
    private String title;
    private String decsription;
    private String backgroundImageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDecsription() {
        return decsription;
    }

    public void setDecsription(String decsription) {
        this.decsription = decsription;
    }

    public void setBackgroundImageUrl(String backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
    }
}
