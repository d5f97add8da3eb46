/*
 * Gathers what the purchase screen and its dialogs show about one product. It is set piece by
 * piece through setters by the screen that starts the purchase, then read back for display. It is
 * a plain bean with no parser annotations: every String starts null and isSubscriptionType starts
 * false.
 */
package com.braravia.dvo.viewmodels.model;

/**
 * The product the user is about to buy, as shown on the purchase screen and its dialogs. price is
 * kept as plain number text, bundleId is the Play product id, and screenType names the screen the
 * purchase started from.
 */
public class PurchaseInfo {
    private String title;
    private String subtitle;
    private String description;
    private String bundleId;
    /**
     * Text rather than a number, so it can be shown as given but must be parsed before any
     * arithmetic; for example "4.99" stays the text "4.99".
     */
    private String price;
    /**
     * A remote image URL, kept beside the local drawable name below; nothing here requires either
     * one to be set.
     */
    private String imageUrl;
    private String imageResourceName;
    /**
     * False until setIsSubscriptionType is called.
     */
    private boolean isSubscriptionType;
    private String productType;
    /**
     * A plain string rather than an enum, so the screens that set and read it must agree on its
     * spelling.
     */
    private String screenType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageResourceName() {
        return imageResourceName;
    }

    public void setImageResourceName(String imageResourceName) {
        this.imageResourceName = imageResourceName;
    }

    public boolean isSubscriptionType() {
        return isSubscriptionType;
    }

    public void setIsSubscriptionType(boolean isSubscriptionType) {
        this.isSubscriptionType = isSubscriptionType;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getScreenType() {
        return screenType;
    }

    public void setScreenType(String screenType) {
        this.screenType = screenType;
    }
}
