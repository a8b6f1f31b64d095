package com.calravik.news;

public class NotificationList extends News {
    private String newss;

    public String getNewss() {
        return newss;
    }

    public void setNewss(String newss) {
        this.newss = newss;
    }
}
