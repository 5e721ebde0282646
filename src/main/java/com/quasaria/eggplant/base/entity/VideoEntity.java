package com.quasaria.eggplant.base.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * Server video item of NewHomeData.VideoList, also cached in afinal keyed by ID (a String, sent
 * on as "video_id"). type is local: "22112" for the home page videos.
 */
public class VideoEntity implements Serializable {
    /**
     * ID, not VideoId, is the cache key and the value sent on as "video_id".
     */
    @Id(column = "ID")
    public String ID;
    public String VideoId;
    public String Title;
    public String FriendlyViews;
    public String TimeSpan;
    public String CoverImage;
    public String VideoUrl;
    /**
     * A String here, unlike the int type of the other cached entities.
     */
    public String type;

    public void setType(String type) {
        this.type = type;
    }
}
