/*
 * Detail view of one case, holding case identifiers, visit time, complaint and history texts,
 * department, doctor, patient profile and advice. CaseItemList carries ToothPositionEntity rows
 * for tooth-level entries. All fields are public, and the class has no accessors.
 */
package com.quasaria.eggplant.patient.entity;

import java.io.Serializable;
import java.util.List;

public class PatientDetailEntity implements Serializable {
    public String AimStr;
    /**
     * 病例编号
     */
    public String CaseCode;
    /**
     * Image and CaseImage are separate strings, and neither is derived from the other.
     */
    public String Image;

    public String Id;
    /**
     *病例类型
     */
    public String CaseType;
    /**
     *就诊时间
     */
    public String VisitingTime;
    /**
     * 主诉
     */
    public String MainSuit;
    /**
     * 既往史
     */
    public String PastHistory;
    /**
     * 现病史
     */
    public String MedicalHistory;
    /**
     * 照片
     */
    public String CaseImage;
    /**
     * 科室名称
     */
    public String DepartmentName;

    /**
     * 医生名称
     */
    public String DoctorName;

    /**
     * 患者编号
     */
    public String PatientCode ;
    /**
     * 患者姓名
     */
    public String PatientName;
    /**
     *性别
     */
    public String PatientSex;

    /**
     *就诊年龄
     */
    public String PatientAge;
    /**
     *电话
     */
    public String Tel;
    /**
     *牙位数据
     */
    public List<ToothPositionEntity> CaseItemList;
    /**
     *诊断建议
     */
    public String DoctorAdvice;

    /**
     * DoctorCode pairs with DoctorName, and nothing checks that the two match.
     */
    public String DoctorCode;
}
