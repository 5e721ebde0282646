/*
 * Tree node of type entries: MainLemmaTypeList nests further CiTiaoOneClass nodes, while
 * SubLemmaTypeList holds CitiaoTwoClass leaves that add a Count. Lists start null, so recursive
 * walks must guard each level.
 */
package com.quasaria.eggplant.patient.entity;

import java.io.Serializable;
import java.util.List;

public class CiTiaoOneClass implements Serializable {
    public String Id;

    public String CaseModelTypeName;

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

    /**
     * MainLemmaTypeList has no accessor and is reached through the field.
     */
    public List<CiTiaoOneClass> MainLemmaTypeList;
    public List<CitiaoTwoClass> SubLemmaTypeList;

    public List<CitiaoTwoClass> getSubLemmaTypeList() {
        return SubLemmaTypeList;
    }

    public void setSubLemmaTypeList(List<CitiaoTwoClass> subLemmaTypeList) {
        SubLemmaTypeList = subLemmaTypeList;
    }
}
