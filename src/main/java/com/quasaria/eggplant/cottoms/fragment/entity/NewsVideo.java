package com.quasaria.eggplant.cottoms.fragment.entity;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * afinal cache of one news or video category (the APICommonVideoCategory item) for the offline
 * tabs; type is 11112 for news, 11113 for video. The fields are declared here because the
 * database maps only a class's own fields.
 */
public class NewsVideo {
    @Id(column = "ID")
    public String ID;
    public String CategoryName;
    /**
     * The only field telling news categories (11112) from video categories (11113).
     */
    public int type;

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public void setType(int type) {
        this.type = type;
    }
}
