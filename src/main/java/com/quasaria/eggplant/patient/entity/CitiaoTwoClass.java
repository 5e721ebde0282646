/*
 * Leaf entry under CiTiaoOneClass with an id, a type name and a Count. Count is a string, so
 * totalling entries needs parsing, and a non-numeric value fails at that step.
 */
package com.quasaria.eggplant.patient.entity;

import java.io.Serializable;

public class CitiaoTwoClass implements Serializable {
    public String Id;
    public String CaseModelTypeName;
    public String Count;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getCaseModelTypeName() {
        return CaseModelTypeName;
    }

    public void setCaseModelTypeName(String caseModelTypeName) {
        CaseModelTypeName = caseModelTypeName;
    }

    public String getCount() {
        return Count;
    }

    public void setCount(String count) {
        Count = count;
    }
}
