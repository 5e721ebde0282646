package com.quasaria.eggplant.login.activity.entity;

import java.io.Serializable;

/**
 * One picture for the big-image viewer: a URL or a local file path, and a title such as
 * "n/N  description" (may be "").
 */
public class Image implements Serializable {
    private String imageurl;
    private String title;

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
