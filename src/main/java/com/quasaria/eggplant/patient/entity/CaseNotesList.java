/*
 * Flat row shared by the lists in CaseNotes. Its fields cover timing, doctor, payment, case text,
 * booking aim and status, so a given row uses whichever subset its list needs. Public fields are
 * the main access path, and only Select, MainSuit and MedicalHistory also have accessors.
 */
package com.quasaria.eggplant.patient.entity;

import java.io.Serializable;

public class CaseNotesList implements Serializable {
    /**
     * 时间
     */
    public String Date;
    /**
     * Date, Time and Minute are separate strings, and combining them into one moment is left to
     * callers.
     */
    public String Time;
    public String Minute;
    /**
     * 性别
     */
    public String Sex;
    /**
     * 医生名称
     */
    public String DoctorName;
    /**
     * 欠款
     */
    public String Debt;

    /**
     * Reads the int Select, which is 0 until it is set; no range of values is enforced.
     */
    public int getSelect() {
        return Select;
    }

    public void setSelect(int select) {
        Select = select;
    }

    public int Select;
    /**
     * 已付
     */
    public String PayPrice;
    public String VisitingTime;
    //编码
    public String CaseCode;
    //患者编码
    public String PatientCode;
    public String PatientName;
    //类型
    public String PatlogType;
    //主诉
    public String MainSuit;

    /**
     * 现病史
     */
    public String MedicalHistory;

    /**
     * 医院编码
     */
    public String HospitalCode;
    /**
     * 病例类型
     */
    public String CaseType;
    /**
     * 病例Id
     */
    public String CaseId;
    /**
     * 科室名称
     */
    public String DepartmentName;
    /**
     * 支付方式
     */
    public String PayTypeName;
    /**
     * 医生编码
     */
    public String DoctorCode;
    //是否缴费
    public int IsPay;
    //年龄
    public String Age;


    /**
     * 费用编号
     */
    public String CostCode;
    /**
     * 联系方式
     */
    public String Tel;
    /**
     * 目的
     */
    public String Aim;
    /**
     * 目的str
     */
    public String AimStr;
    /**
     * Aimz sits next to Aim and AimStr, and no code here relates the three.
     */
    public String Aimz;
    /**
     * 状态
     */
    public String Status;
    //id
    public String Id;
    /**
     * Time2 and Minute2 form a second time pair beside Time and Minute, again unchecked strings.
     */
    public String Time2;
    public String Minute2;

    public String getMainSuit() {
        return MainSuit;
    }

    public void setMainSuit(String mainSuit) {
        MainSuit = mainSuit;
    }

    public String getMedicalHistory() {
        return MedicalHistory;
    }

    public void setMedicalHistory(String medicalHistory) {
        MedicalHistory = medicalHistory;
    }

    //添加时间
    public String AddDateTime;
}
