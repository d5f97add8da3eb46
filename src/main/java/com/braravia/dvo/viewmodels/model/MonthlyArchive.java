package com.braravia.dvo.viewmodels.model;

/**
 * One row of the archive: a month of a year and the devotion that stands for it. Title and
 * details are never filled.
 */
public class MonthlyArchive {
    private int year;
    private String month;
    private Devotion devotion;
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

    public Devotion getDevotion() {
        return devotion;
    }

    public void setDevotion(Devotion devotion) {
        this.devotion = devotion;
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
