/*
 * General-purpose row reused by the CaseCommonCase lists, from bookings and charges to patient
 * logs, relations and interviews. Its fields therefore cover patient, doctor, timing, money, audit
 * and tooth-level case content together. Each field is public and also has a getter and setter
 * that read or assign it directly with no checks. Nothing in the class ties a field to a list
 * kind, so which fields hold data depends on how the instance was filled, and unfilled fields stay
 * null.
 */
package com.quasaria.eggplant.patient.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * There is no explicit serialVersionUID, so changing the fields changes the derived version and
 * breaks reading older serialized rows.
 */
public class CommonCasList implements Serializable {
    /**
     * background is a plain string, and no format is enforced here.
     */
    public String background;
    /**
     * id
     */
    @Id(column = "Id")
    public String Id;
    /*PayPrice*/
    public String PayPrice;

    /**
     * 患者姓名
     */
    public String PatientName;

    /**
     * 照片路径
     */
    public String Image;

    /**
     * 是否到店
     */
    public String IsArrive;
    /**
     * 电话
     */
    public String Tel;

    /**
     * These accessors sit above the field they use, which Java allows, since field declaration
     * order does not limit methods.
     */
    public String getIsReturn() {
        return IsReturn;
    }

    public void setIsReturn(String isReturn) {
        IsReturn = isReturn;
    }

    /**
     * 是否回诊
     */
    public String IsReturn;

    /**
     * 就诊时间
     */
    public String VisitingTime;

    public String getDoctorName() {
        return DoctorName;
    }

    public void setDoctorName(String doctorName) {
        DoctorName = doctorName;
    }

    /**
     * DoctorName and DoctorCode are separate strings, and nothing checks that they refer to the
     * same doctor.
     */
    public String DoctorName;

    /**
     *      分组名称
     */
    public String RelationName;
    /**
     * 患者编码
     */
    public String PatientCode;
    /**
     * 医生编码
     */
    public String DoctorCode;
    /**
     * 类型
     */
    public String Type;
    /*性别*/
    public String Sex;
    /*年龄*/
    public String Age;
    /**
     * 面诊
     */
    public String InterviewUser;
    /**
     * 面诊时间
     */
    public String InterviewDate;
    /**
     * 关系编码
     * */
    public String RelationCode;
    /**
     * 创建时间
     * */
    public String AddDateTime;
    /**
     * AddUser and AddDateTime, with EditUser and EditDateTime, form a creation and edit trail kept
     * as strings, so any ordering by time needs parsing first.
     */
    public String AddUser;

    public String EditUser;
    public String EditDateTime;
    /**
     * 状态
     * */
    public String Enabled;
    /**
     * 数量
     * */
    public String Num;

    /*
    * 日志类型
    * */
    public String PatlogType;
    /**
     *目的
     */
    public String Aim;
    /**
     * AimStr sits beside Aim, and nothing here derives one from the other.
     */
    public String AimStr;
    /**
     * Status is free text, and no allowed values are enforced.
     */
    public String Status;

    /**
     * Minute2 and Time2 form a second time pair beside Date, Time and Minute; combining them is
     * left to callers.
     */
    public String Minute2;
    public String Time2;
    /**
     * cliddata is carried as an opaque string.
     */
    public String cliddata;
    public String Minute;
    public String Time;
    public String Date;
    /**
     *诊所编码
     */
    public String HospitalCode;
    /**
     * 开始治疗
     */
    public String StartPatient;
    /**
     * 病例编码
     */
    public String CaseCode;
    /**
     * 病例类型
     */
    public String CaseType;
    /**
     * 牙位
     */
    public String ToothPlace;

    /**
     * 内容
     */
    public String Content;

    /**
     * 费用编号
     * */

    public String CostCode;

    /**
     * Returns the field afinal maps to the primary-key column "Id".
     */
    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getPatientCode() {
        return PatientCode;
    }

    public void setPatientCode(String patientCode) {
        PatientCode = patientCode;
    }

    public String getPatientName() {
        return PatientName;
    }

    public void setPatientName(String patientName) {
        PatientName = patientName;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getCaseCode() {
        return CaseCode;
    }

    public void setCaseCode(String caseCode) {
        CaseCode = caseCode;
    }

    public String getCaseType() {
        return CaseType;
    }

    public void setCaseType(String caseType) {
        CaseType = caseType;
    }

    public String getVisitingTime() {
        return VisitingTime;
    }

    public void setVisitingTime(String visitingTime) {
        VisitingTime = visitingTime;
    }

    public String getDoctorCode() {
        return DoctorCode;
    }

    public void setDoctorCode(String doctorCode) {
        DoctorCode = doctorCode;
    }

    public String getInterviewUser() {
        return InterviewUser;
    }

    public void setInterviewUser(String interviewUser) {
        InterviewUser = interviewUser;
    }

    public String getInterviewDate() {
        return InterviewDate;
    }

    public void setInterviewDate(String interviewDate) {
        InterviewDate = interviewDate;
    }

    public String getHospitalCode() {
        return HospitalCode;
    }

    public void setHospitalCode(String hospitalCode) {
        HospitalCode = hospitalCode;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    /**
     * ToothPlace is returned as stored, with no check that it names a valid position.
     */
    public String getToothPlace() {
        return ToothPlace;
    }

    public void setToothPlace(String toothPlace) {
        ToothPlace = toothPlace;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }


    public String getCostCode() {
        return CostCode;
    }

    public void setCostCode(String costCode) {
        CostCode = costCode;
    }

    /**
     * PayPrice is text, so summing charges means parsing each value, and an empty or non-numeric
     * one throws NumberFormatException.
     */
    public String getPayPrice() {
        return PayPrice;
    }

    public void setPayPrice(String payPrice) {
        PayPrice = payPrice;
    }

    public String getAddDateTime() {
        return AddDateTime;
    }

    public void setAddDateTime(String addDateTime) {
        AddDateTime = addDateTime;
    }

    public String getPatlogType() {
        return PatlogType;
    }

    public void setPatlogType(String patlogType) {
        PatlogType = patlogType;
    }

    public String getAim() {
        return Aim;
    }

    public void setAim(String aim) {
        Aim = aim;
    }

    public String getAimStr() {
        return AimStr;
    }

    public void setAimStr(String aimStr) {
        AimStr = aimStr;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getStartPatient() {
        return StartPatient;
    }

    public void setStartPatient(String startPatient) {
        StartPatient = startPatient;
    }

    public String getMinute2() {
        return Minute2;
    }

    public void setMinute2(String minute2) {
        Minute2 = minute2;
    }

    public String getTime2() {
        return Time2;
    }

    public void setTime2(String time2) {
        Time2 = time2;
    }

    public String getMinute() {
        return Minute;
    }

    public void setMinute(String minute) {
        Minute = minute;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getAge() {
        return Age;
    }

    public void setAge(String age) {
        Age = age;
    }

    public String getRelationCode() {
        return RelationCode;
    }

    public void setRelationCode(String relationCode) {
        RelationCode = relationCode;
    }

    public String getAddUser() {
        return AddUser;
    }

    public void setAddUser(String addUser) {
        AddUser = addUser;
    }

    public String getEditUser() {
        return EditUser;
    }

    public void setEditUser(String editUser) {
        EditUser = editUser;
    }

    public String getEditDateTime() {
        return EditDateTime;
    }

    public void setEditDateTime(String editDateTime) {
        EditDateTime = editDateTime;
    }

    /**
     * Enabled is a string here but an int in doctorPatientRelationList, so copying between the two
     * needs a conversion.
     */
    public String getEnabled() {
        return Enabled;
    }

    public void setEnabled(String enabled) {
        Enabled = enabled;
    }

    /**
     * Num is likewise a string here and an int in doctorPatientRelationList.
     */
    public String getNum() {
        return Num;
    }

    public void setNum(String num) {
        Num = num;
    }

    public String getRelationName() {
        return RelationName;
    }

    public void setRelationName(String relationName) {
        RelationName = relationName;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getCliddata() {
        return cliddata;
    }

    public void setCliddata(String cliddata) {
        this.cliddata = cliddata;
    }

    /**
     * IsArrive, like IsReturn, is a string rather than a boolean, so code testing it must match
     * the exact stored text.
     */
    public String getIsArrive() {
        return IsArrive;
    }

    public void setIsArrive(String isArrive) {
        IsArrive = isArrive;
    }
}
