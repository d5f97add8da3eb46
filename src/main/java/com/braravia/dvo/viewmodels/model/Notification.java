/*
 * Carries the pieces of one local notification from the code that builds it to NotificationHelper:
 * the collapsed title and text, the expanded title, summary and picture, and the ticker text.
 * Every field starts null and is filled only through its setter. The setters keep the references
 * they are given, so a Bitmap is shared with the caller, not copied.
 */
package com.braravia.dvo.viewmodels.model;

import android.graphics.Bitmap;

/**
 * The texts and picture of one local notification, handed to NotificationHelper. Not the
 * platform android.app.Notification. The big large icon is never set, so it stays null.
 */
public class Notification {
    private String contentTitle;
    private String contentText;
    /**
     * The big content title and summary text go with the big picture, apart from the collapsed
     * title and text above.
     */
    private String bigContentTitle;
    private String summaryText;
    private String tickerName;
    /**
     * A full Bitmap held in memory for as long as this object is reachable.
     */
    private Bitmap bigPicture;
    private Bitmap bigLargeIcon;

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public String getBigContentTitle() {
        return bigContentTitle;
    }

    public void setBigContentTitle(String bigContentTitle) {
        this.bigContentTitle = bigContentTitle;
    }

    public String getSummaryText() {
        return summaryText;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public String getTickerName() {
        return tickerName;
    }

    public void setTickerName(String tickerName) {
        this.tickerName = tickerName;
    }

    public Bitmap getBigPicture() {
        return bigPicture;
    }

    public void setBigPicture(Bitmap bigPicture) {
        this.bigPicture = bigPicture;
    }

    public Bitmap getBigLargeIcon() {
        return bigLargeIcon;
    }
}
