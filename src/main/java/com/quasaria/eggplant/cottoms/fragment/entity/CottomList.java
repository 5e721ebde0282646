package com.quasaria.eggplant.cottoms.fragment.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * Case picture from CottomTtile.AttachmentList, also cached in afinal keyed by Id. caseTypeid is
 * local: the Id of the case the picture belongs to.
 */
public class CottomList implements Serializable {
    @Id(column = "Id")
    public String Id;
    public String ThumbnailUrl;
    public String Url;
    public String Description;
    public String caseTypeid;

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

    public String getCaseTypeid() {
        return caseTypeid;
    }

    public void setCaseTypeid(String caseTypeid) {
        this.caseTypeid = caseTypeid;
    }
}
