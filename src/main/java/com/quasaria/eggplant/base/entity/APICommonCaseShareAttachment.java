package com.quasaria.eggplant.base.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * Case picture from CaseShareEntity.AttachmentList, also cached in afinal keyed by Id. position is
 * local: the index of the owning case in the cached home page.
 */
public class APICommonCaseShareAttachment implements Serializable {
    /**
     * "Id" is the primary key, so the cache holds one row per picture Id.
     */
    @Id(column = "Id")
    public String Id;
    public String ThumbnailUrl;
    public String Url;
    public String Description;
    public int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
