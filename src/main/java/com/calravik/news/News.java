/*
 * Holds one news item as five plain strings, filled through setters and read back through getters.
 * Nothing is checked or converted, so each field stays null until it is set; NotificationList
 * extends it with an excerpt.
 */
package com.calravik.news;

public class News {
    private String title;
    private String url;
    private String link;
    private String date;
    private String news;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }
}
