/*
 * Holds one nested template category: its name, its id, and an integer template count.
 * PCaseModelTypeList keeps a list of these, and EditCategoryAdapter checks that list before
 * allowing a delete. It is Serializable so it can travel inside its parent row.
 */
package com.quasaria.eggplant.patient.model.activity.entity;

//病历模板
public class CaseModelTypeList implements java.io.Serializable {

    public String CaseModelTypeName;//分类名称
    public String CaseModelTypeId;//	分类ID
    public int Count;//模板总数

    public String getCaseModelTypeName() {
        return CaseModelTypeName;
    }

    public void setCaseModelTypeName(String caseModelTypeName) {
        CaseModelTypeName = caseModelTypeName;
    }

    public String getCaseModelTypeId() {
        return CaseModelTypeId;
    }

    public void setCaseModelTypeId(String caseModelTypeId) {
        CaseModelTypeId = caseModelTypeId;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    /**
     * Prints the name and id in single quotes and the count as a bare number.
     * PCaseModelTypeList.toString relies on this output when it prints its nested list.
     */
    @Override
    public String toString() {
        return "CaseModelTypeList{" +
                "CaseModelTypeName='" + CaseModelTypeName + '\'' +
                ", CaseModelTypeId='" + CaseModelTypeId + '\'' +
                ", Count=" + Count +
                '}';
    }
}
