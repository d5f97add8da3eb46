package com.braravia.dvo.viewmodels.model;

/**
 * One row of the archive: a month of a year and the devotion that stands for it. Despite the
 * plural name, devotions holds a single devotion. Title and details are never filled.
 */
public class MonthlyArchive {
    private int year;
    private String month;
    private Devotion devotions;
    private String track;
    private String title;
    private String details;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public Devotion getDevotions() {
        return devotions;
    }

    public void setDevotions(Devotion devotions) {
        this.devotions = devotions;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }
}
