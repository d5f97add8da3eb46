package com.braravia.dvo.viewmodels.model;

/**
 * One row of the About menu: its title and the drawable id of its icon.
 */
public class About {
    private final String title;
    private final int iconImgResourceId;

    public About(String title, int iconImgResourceId) {
        this.title = title;
        this.iconImgResourceId = iconImgResourceId;
    }

    public String getTitle() {
        return title;
    }

    public int getIconImgResourceId() {
        return iconImgResourceId;
    }
}
