package com.quasaria.eggplant.base.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * Server video item of NewHomeData.VideoList, also cached in afinal keyed by ID (a String, sent
 * on as "video_id"). type is local: "22112" for the home page videos.
 */
public class VideoEntity implements Serializable {
    @Id(column = "ID")
    public String ID;
    public String VideoId;
    public String Title;
    public String FriendlyViews;
    public String TimeSpan;
    public String CoverImage;
    public String VideoUrl;
    public String type;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getVideoId() {
        return VideoId;
    }

    public void setVideoId(String videoId) {
        VideoId = videoId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getFriendlyViews() {
        return FriendlyViews;
    }

    public void setFriendlyViews(String friendlyViews) {
        FriendlyViews = friendlyViews;
    }

    public String getTimeSpan() {
        return TimeSpan;
    }

    public void setTimeSpan(String timeSpan) {
        TimeSpan = timeSpan;
    }

    public String getCoverImage() {
        return CoverImage;
    }

    public void setCoverImage(String coverImage) {
        CoverImage = coverImage;
    }

    public String getVideoUrl() {
        return VideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        VideoUrl = videoUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
