/*
 * Summarises a patient's visits with a treatment count, totals and profile strings, plus four
 * lists of CaseNotesList rows for cases, bookings, costs and notes. It has no methods.
 */
package com.quasaria.eggplant.patient.entity;

import java.io.Serializable;
import java.util.List;

public class CaseNotes implements Serializable {
    //总共就诊
    public int TreatmentNum;
    //总计
    public String TotalPrice;
    public String CaseNum;
    public String PatientName;
    /**
     * 拍片
     */
    public String Image;
    /**
     * 性别
     */
    public String Sex;
    /**
     * 预约记录
     */
    public List<String> BookDate;

    public String Name;
    /**
     * 年龄
     */
    public String Age;
    public String HeadImage;

    public List<CaseNotesList> caseList;
    public List<CaseNotesList> bookingList;

    public List<CaseNotesList> costList;

    /**
     * This field has the same name as its element type, so inside this class a bare CaseNotesList
     * in expression position resolves to the field.
     */
    public List<CaseNotesList> CaseNotesList;
}
