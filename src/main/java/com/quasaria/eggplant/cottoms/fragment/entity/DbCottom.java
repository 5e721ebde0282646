/*
 * Holds one disease type as an afinal row keyed by Id, so the offline tabs can list disease types.
 * The int type marks the group these rows belong to.
 */
package com.quasaria.eggplant.cottoms.fragment.entity;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * afinal cache of one disease type for the offline tabs; type is 1111.
 */
public class DbCottom {
    @Id(column = "Id")
    public String Id;
    public String DiseaseCode;
    public String DiseaseName;
    public String OrderNumber;
    /**
     * Set to 1111 for these rows, which lets them be queried apart from other cached rows.
     */
    public int type;

    public void setId(String id) {
        Id = id;
    }

    public void setDiseaseCode(String diseaseCode) {
        DiseaseCode = diseaseCode;
    }

    public void setDiseaseName(String diseaseName) {
        DiseaseName = diseaseName;
    }

    public void setOrderNumber(String orderNumber) {
        OrderNumber = orderNumber;
    }

    public void setType(int type) {
        this.type = type;
    }
}
