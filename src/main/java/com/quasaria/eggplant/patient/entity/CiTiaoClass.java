/*
 * Tree node for a type hierarchy. MainLemmaTypeList nests nodes of this same class,
 * SubLemmaTypeList holds CiTiaoClass2 children, and LemmaGroupTypeList leads to CiTiaoGroupType
 * and from there to CiTiaoGroup entries. Lists start null, so a recursive walk must stop at null
 * or empty lists.
 */
package com.quasaria.eggplant.patient.entity;

import java.io.Serializable;
import java.util.List;

public class CiTiaoClass implements Serializable {
    //mainLemmaTypeList
    public List<CiTiaoClass> MainLemmaTypeList;

    //caseModelTypeName
    public String CaseModelTypeName;
    //Id
    public String Id;

    public List<CiTiaoClass2>SubLemmaTypeList;

    public List<CiTiaoClass2> getSubLemmaTypeList() {
        return SubLemmaTypeList;
    }

    public void setSubLemmaTypeList(List<CiTiaoClass2> subLemmaTypeList) {
        SubLemmaTypeList = subLemmaTypeList;
    }

    public String getCaseModelTypeName() {
        return CaseModelTypeName;
    }

    public void setCaseModelTypeName(String caseModelTypeName) {
        CaseModelTypeName = caseModelTypeName;
    }

    public String getId() {
        return Id;
    }
    public void setId(String id) {
        Id = id;
    }

    /**
     * Unlike the other fields, LemmaGroupTypeList has no accessors and is used directly.
     */
    public List<CiTiaoGroupType> LemmaGroupTypeList;

}
