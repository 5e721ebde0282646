package com.quasaria.eggplant.base.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * Case picture from CaseShareEntity.AttachmentList, also cached in afinal keyed by Id. position is
 * local: the index of the owning case in the cached home page.
 */
public class APICommonCaseShareAttachment implements Serializable {
    @Id(column = "Id")
    public String Id;
    public String ThumbnailUrl;
    public String Url;
    public String Description;
    public int position;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getThumbnailUrl() {
        return ThumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        ThumbnailUrl = thumbnailUrl;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
