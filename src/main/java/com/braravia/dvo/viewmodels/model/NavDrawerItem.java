package com.braravia.dvo.viewmodels.model;

/**
 * One entry of the navigation drawer: a menu option with a title and a drawable icon, or a
 * separator.
 */
public class NavDrawerItem {
    public enum ITEM_TYPE {
        MENU_OPTION,
        SEPARATOR
    }

    private final String title;
    private final int icon;
    private final ITEM_TYPE itemType;

    public NavDrawerItem(String title, int icon, ITEM_TYPE itemType) {
        this.title = title;
        this.icon = icon;
        this.itemType = itemType;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public ITEM_TYPE getItemType() {
        return itemType;
    }
}
