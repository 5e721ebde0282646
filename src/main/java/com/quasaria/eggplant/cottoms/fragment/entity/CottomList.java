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
    /**
     * Ties each picture to its case, so the pictures of one case share this value.
     */
    public String caseTypeid;

    public void setCaseTypeid(String caseTypeid) {
        this.caseTypeid = caseTypeid;
    }
}
