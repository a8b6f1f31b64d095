/*
 * Adds an excerpt string to the News fields, null until set like the others.
 */
package com.calravik.news;

public class NotificationList extends News {
    private String excerpt;

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }
}
