/*
 * Holds one devotion entry decoded from JSON by either Jackson (org.codehaus @JsonProperty keys)
 * or Gson (@SerializedName keys); Jackson skips unknown keys. Most members are plain field
 * accessors. The thumbnail and image URL getters pass their stored value through StringUtil with
 * .jpg and .webp unless the isFreeDevotion flag is set, so set that flag before reading them. The
 * product bundle is one field reached through two getter/setter pairs under two JSON keys. The
 * trial, subscription, content and error fields carry no wire-name annotation.
 */
package com.braravia.dvo.viewmodels.model;

import android.content.Context;

import com.braravia.dvo.helpers.util.StringUtil;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Devotion {
    @JsonProperty("id")
    private String id;
    @SerializedName("objectId")
    private String objectId;
    @SerializedName("isActive")
    private boolean isActive;
    @JsonProperty("series_id")
    private int seriesId;
    @JsonProperty("title")
    private String title;
    @SerializedName("categoriesTag")
    private String categoriesTag;
    @JsonProperty("details")
    private String details;
    @JsonProperty("date")
    private String date;
    /**
     * Separate from date above: Gson fills this from Date (capital D), while Jackson fills date
     * from date, and nothing copies one into the other, so which one holds a value depends on
     * which parser built the object.
     */
    @SerializedName("Date")
    private String devotionDate;
    @JsonProperty("archive_date")
    private String archiveDate;
    @SerializedName("createdAt")
    private String createdAt;
    @SerializedName("updatedAt")
    private String updatedAt;
    @JsonProperty("tags")
    private String tags;
    @JsonProperty("picThumbnail")
    private String picThumbnail;
    @JsonProperty("favourite")
    private String favourite;
    @JsonProperty("image_path")
    private String imagePath;
    /**
     * One field with two wire names, background_image_path for Jackson and image_url for Gson;
     * getImageUrl may rewrite the value on read, but the stored string is left as parsed.
     */
    @JsonProperty("background_image_path")
    @SerializedName("image_url")
    private String imageUrl;
    @JsonProperty("track")
    private String track;
    @JsonProperty("tagsArray")
    private String[] tagsArray;

    /**
     * Backs both bundle accessor pairs below, so bundle_id and bundle_id_info always read back the
     * same object.
     */
    private ProductBundle productBundle;

    @JsonProperty("update_count")
    private int update_count;

    /**
     * Each sermon label uses camelCase for Gson and snake_case for Jackson, e.g. sermonLabel0
     * versus sermon_label_0.
     */
    @SerializedName("sermonLabel0")
    @JsonProperty("sermon_label_0")
    private String sermonLabel0;
    @SerializedName("sermonLabel1")
    @JsonProperty("sermon_label_1")
    private String sermonLabel1;
    @SerializedName("sermonLabel2")
    @JsonProperty("sermon_label_2")
    private String sermonLabel2;
    @SerializedName("sermonLabel3")
    @JsonProperty("sermon_label_3")
    private String sermonLabel3;

    @SerializedName("VerseDate")
    private FileType VerseDate;

    @SerializedName("backgroundImage")
    private FileType backgroundImage;

    /**
     * These fields have no wire-name annotation and start at false, 0 or null until a setter
     * assigns them.
     */
    private boolean isOnTrialContent;
    private boolean isTrialEnded;
    private boolean isSubscriptionEnded;
    private boolean isSubscriptionActive;
    private String content;
    private int imageResourceId;
    private String errorMsg;

    /**
     * Read at call time by getPicThumbnail and getImageUrl; while it is false (the default), both
     * getters return the StringUtil-processed value instead of the stored one.
     */
    private boolean isFreeDevotion = false;

    Context context;

    public Devotion() {

    }


    /**
     * Builds an instance that carries only an error message; every other field keeps its default
     * of null, 0 or false.
     */
    public Devotion(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getUpdate_count() {
        return update_count;
    }

    public void setUpdate_count(int update_count) {
        this.update_count = update_count;
    }

    /**
     * The stored field is never changed; only the returned value differs. For example, with
     * picThumbnail "a/b.jpg" on a non-free devotion, the helper receives ("a/b.jpg", ".jpg",
     * ".webp"), whereas after setIsFreeDevotion(true) the call returns "a/b.jpg" unchanged.
     * Calling setPicThumbnail(getPicThumbnail()) on a non-free item therefore stores the processed
     * form.
     */
    public String getPicThumbnail() {
        if (!isFreeDevotion()) {
            return StringUtil.replaceLastOccurancePatternInStr(picThumbnail, ".jpg", ".webp");
        }
        return picThumbnail;
    }

    public void setPicThumbnail(String thumbnail) {
        picThumbnail = thumbnail;
    }

    public boolean isFreeDevotion() {
        return isFreeDevotion;
    }

    public void setIsFreeDevotion(boolean isFreeDevotion) {
        this.isFreeDevotion = isFreeDevotion;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * This getter and getProductBundleInfo return the same field, so on output the one bundle is
     * written under both bundle_id and bundle_id_info.
     */
    @JsonProperty("bundle_id")
    public ProductBundle getProductBundle() {
        return productBundle;
    }

    /**
     * Writes the same field as setProductBundleInfo; if both are called, the later call wins.
     */
    public void setProductBundle(ProductBundle productBundle) {
        this.productBundle = productBundle;
    }

    @JsonProperty("bundle_id_info")
    public ProductBundle getProductBundleInfo() {
        return productBundle;
    }

    public void setProductBundleInfo(ProductBundle productBundleInfo) {
        this.productBundle = productBundleInfo;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public void setImageResourceId(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDevotionDate() {
        return devotionDate;
    }

    public void setDevotionDate(String devotionDate) {
        this.devotionDate = devotionDate;
    }

    public String getCategoriesTag() {
        return categoriesTag;
    }

    public void setCategoriesTag(String categoriesTag) {
        this.categoriesTag = categoriesTag;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getSermonLabel0() {
        return sermonLabel0;
    }

    public void setSermonLabel0(String sermonLabel0) {
        this.sermonLabel0 = sermonLabel0;
    }

    public String getSermonLabel1() {
        return sermonLabel1;
    }

    public void setSermonLabel1(String sermonLabel1) {
        this.sermonLabel1 = sermonLabel1;
    }

    public String getSermonLabel2() {
        return sermonLabel2;
    }

    public void setSermonLabel2(String sermonLabel2) {
        this.sermonLabel2 = sermonLabel2;
    }

    public String getSermonLabel3() {
        return sermonLabel3;
    }

    public void setSermonLabel3(String sermonLabel3) {
        this.sermonLabel3 = sermonLabel3;
    }

    public FileType getVerseDate() {
        return VerseDate;
    }

    public void setVerseDate(FileType verseDate) {
        VerseDate = verseDate;
    }

    public FileType getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(FileType backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    /**
     * Same rule as getPicThumbnail: unless isFreeDevotion is true, the stored URL goes through
     * StringUtil with .jpg and .webp, and the field itself keeps its parsed value.
     */
    public String getImageUrl() {
        if (!isFreeDevotion()) {
            return StringUtil.replaceLastOccurancePatternInStr(imageUrl, ".jpg", ".webp");
        }
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }

    public String getArchiveDate() {
        return archiveDate;
    }

    public void setArchiveDate(String archiveDate) {
        this.archiveDate = archiveDate;
    }

    public boolean isTrialEnded() {
        return isTrialEnded;
    }

    public void setIsTrialEnded(boolean isTrialEnded) {
        this.isTrialEnded = isTrialEnded;
    }

    public boolean isOnTrialContent() {
        return isOnTrialContent;
    }

    public void setIsOnTrialContent(boolean isOnTrialContent) {
        this.isOnTrialContent = isOnTrialContent;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }


    public String getFavourite() {
        return favourite;
    }

    public void setFavourite(String favourite) {
        this.favourite = favourite;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements show up in this
     * object.
     */
    public String[] getTagsArray() {
        return tagsArray;
    }

    public void setTagsArray(String[] tagsArray) {
        this.tagsArray = tagsArray;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isSubscriptionEnded() {
        return isSubscriptionEnded;
    }

    public void setIsSubscriptionEnded(boolean isSubscriptionEnded) {
        this.isSubscriptionEnded = isSubscriptionEnded;
    }

    public boolean isSubscriptionActive() {
        return isSubscriptionActive;
    }

    public void setIsSubscriptionActive(boolean isSubscriptionActive) {
        this.isSubscriptionActive = isSubscriptionActive;
    }
}
