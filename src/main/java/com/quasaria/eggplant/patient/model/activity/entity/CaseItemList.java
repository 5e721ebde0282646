/*
 * Holds one section of a case: two integer codes, a type name, and its text content. It implements
 * Serializable so sections can be passed as Java-serialized extras, and it exposes plain getters
 * and setters for each field.
 */
package com.quasaria.eggplant.patient.model.activity.entity;

import java.io.Serializable;

public class CaseItemList implements Serializable {
    public int ModeType;
    public int Type;
    public String TypeName;
    public String Content;

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public int getModeType() {
        return ModeType;
    }

    public void setModeType(int modeType) {
        ModeType = modeType;
    }

    /**
     * Prints all four fields, with the two strings in single quotes. A null string prints as null
     * inside the quotes.
     */
    @Override
    public String toString() {
        return "CaseItemList{" +
                "ModeType=" + ModeType +
                ", Type=" + Type +
                ", TypeName='" + TypeName + '\'' +
                ", Content='" + Content + '\'' +
                '}';
    }
}
