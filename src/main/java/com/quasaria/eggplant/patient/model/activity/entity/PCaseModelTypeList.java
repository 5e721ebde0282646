/*
 * Holds one category row that is shown by both category adapters, which read CaseModelTypeName for
 * display. Numeric counts come in two forms: CaseModelNum and TypeSumNum as ints, and Count as a
 * string. The nested CaseModelTypeList holds child categories, and isselect is a local flag that
 * always starts false.
 */
package com.quasaria.eggplant.patient.model.activity.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A category row. Two id fields exist: EditCategoryAdapter sends CaseModelTypeId when it is set
 * and Id otherwise. Serializable so rows can travel in an Intent, nested CaseModelTypeList included.
 */
public class PCaseModelTypeList implements Serializable {

    public String CaseModelTypeName;
    public int CaseModelNum;
    public int TypeSumNum;
    public String CaseModelTypeId;
    public String Id;
    public String Pid;
    public String Count;
    /**
     * When this list is non-empty, EditCategoryAdapter refuses to delete the row and asks for the
     * children to be deleted first. A null or empty list lets the delete go ahead.
     */
    public List<CaseModelTypeList> CaseModelTypeList;
    /**
     * Starts false for each new row. Only the getter, setter, and toString touch it here.
     */
    public boolean isselect = false;

    public String getCaseModelTypeName() {
        return CaseModelTypeName;
    }

    public void setCaseModelTypeName(String caseModelTypeName) {
        CaseModelTypeName = caseModelTypeName;
    }

    public int getCaseModelNum() {
        return CaseModelNum;
    }

    public void setCaseModelNum(int caseModelNum) {
        CaseModelNum = caseModelNum;
    }

    public int getTypeSumNum() {
        return TypeSumNum;
    }

    public void setTypeSumNum(int typeSumNum) {
        TypeSumNum = typeSumNum;
    }

    public String getCaseModelTypeId() {
        return CaseModelTypeId;
    }

    public void setCaseModelTypeId(String caseModelTypeId) {
        CaseModelTypeId = caseModelTypeId;
    }

    public List<CaseModelTypeList> getCaseModelTypeList() {
        return CaseModelTypeList;
    }

    public void setCaseModelTypeList(List<CaseModelTypeList> caseModelTypeList) {
        CaseModelTypeList = caseModelTypeList;
    }

    /**
     * Named isselect rather than getIsselect, while the setter is setIsselect.
     */
    public boolean isselect() {
        return isselect;
    }

    public void setIsselect(boolean isselect) {
        this.isselect = isselect;
    }

    /**
     * Prints the name, both int counts, CaseModelTypeId, the nested list through
     * CaseModelTypeList.toString, and the flag. Id, Pid, and Count are not printed.
     */
    @Override
    public String toString() {
        return "PCaseModelTypeList{" +
                "CaseModelTypeName='" + CaseModelTypeName + '\'' +
                ", CaseModelNum=" + CaseModelNum +
                ", TypeSumNum=" + TypeSumNum +
                ", CaseModelTypeId='" + CaseModelTypeId + '\'' +
                ", CaseModelTypeList=" + CaseModelTypeList +
                ", isselect=" + isselect +
                '}';
    }
}
