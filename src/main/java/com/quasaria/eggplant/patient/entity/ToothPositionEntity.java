/*
 * One tooth-level entry of a case, linked back by CaseCode, with type, tooth place, teeth style
 * and content. Each field has a getter and setter that only read or assign it, so direct field
 * access and the accessors see the same value.
 */
package com.quasaria.eggplant.patient.entity;

import java.io.Serializable;

/**
 * There is no explicit serialVersionUID, so changing these fields changes the derived version and
 * breaks reading older serialized entries.
 */
public class ToothPositionEntity implements Serializable{

    public String Id;
    public String CaseCode;
    public String Type;
    public String ToothPlace;
    public String TeethStyle;
    public String Content;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getCaseCode() {
        return CaseCode;
    }

    public void setCaseCode(String caseCode) {
        CaseCode = caseCode;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    /**
     * Returns the raw string, and no position format is validated.
     */
    public String getToothPlace() {
        return ToothPlace;
    }

    public void setToothPlace(String toothPlace) {
        ToothPlace = toothPlace;
    }

    public String getTeethStyle() {
        return TeethStyle;
    }

    public void setTeethStyle(String teethStyle) {
        TeethStyle = teethStyle;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

}
