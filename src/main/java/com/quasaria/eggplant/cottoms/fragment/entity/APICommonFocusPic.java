package com.quasaria.eggplant.cottoms.fragment.entity;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * Banner picture from FocusPicList, also cached in afinal keyed by ID. TargetPage is "News",
 * "Video" or "CaseShare" and may be null, as may Description. type is local: 21112 for the
 * home page banners.
 */
public class APICommonFocusPic {
    /**
     * ID is the primary key of the cached banner rows.
     */
    @Id(column = "ID")
    public String ID;
    public String Title;
    public String ImageUrl;
    public String TargetID;
    public String TargetPage;
    public String Description;
    /**
     * An int here but a String in VideoEntity. It is set to 21112 before home banners are cached.
     */
    public int type;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getTargetID() {
        return TargetID;
    }

    public void setTargetID(String targetID) {
        TargetID = targetID;
    }

    public String getTargetPage() {
        return TargetPage;
    }

    public void setTargetPage(String targetPage) {
        TargetPage = targetPage;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setType(int type) {
        this.type = type;
    }
}
