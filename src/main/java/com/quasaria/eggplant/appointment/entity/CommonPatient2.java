/*
 * Repeats CommonPatient1 field for field: the same twenty public patient fields, each with a plain
 * getter and setter, the codes 11 and 22, the afinal key on Id, and Serializable support. Like
 * CommonPatient1, it has no toString of its own. As a distinct type, it is not assignable to or
 * from the other patient classes, so converting between them means copying each field.
 */
package com.quasaria.eggplant.appointment.entity;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Id;

public class CommonPatient2 implements Serializable {
    /**
     * Declares two distinct codes. The class never compares Select_Statue against them, so any int
     * is accepted.
     */
    public static final int SELECET = 11;
    public static final int NOT_sELECT = 22;

    @Id(column = "Id")
    public String Id;//	string	唯一标识	无
    public String PatientCode;//	string	患者代码	无
    public String PatientName;//	string	患者名称	无
    public String BirthDate;//	date	出生年月日	无
    public String Image;//	Bitmap	图像	无
    public String Sex;//	string	性别	无
    public String Tel;//	string	联系电话	无
    public String Age;
    public String StartPatient;//	string	缘起	无
    public String AddDateTime;//	datetime	登记时间	无
    public String Aim;
    public String Phone;
    public String Aimz;
    /**
     * The list form of the relation names; it is not kept in step with dbRelationName by anything
     * in this class.
     */
    public List<String> RelationName;
    public String dbRelationName;
    public String IsCorrelation;
    /**
     * Holds 0 on a new instance, which is neither code above, until something writes it.
     */
    public int Select_Statue;
    public String staute;
    public String acronym;
    public int currentposition;

    public String getBirthDate() {
        return BirthDate;
    }

    public void setBirthDate(String birthDate) {
        BirthDate = birthDate;
    }

    public String getAddDateTime() {
        return AddDateTime;
    }

    public void setAddDateTime(String addDateTime) {
        AddDateTime = addDateTime;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getIsCorrelation() {
        return IsCorrelation;
    }

    public void setIsCorrelation(String isCorrelation) {
        IsCorrelation = isCorrelation;
    }

    public int getCurrentposition() {
        return currentposition;
    }

    public void setCurrentposition(int currentposition) {
        this.currentposition = currentposition;
    }

    public String getAcronym() {
        return acronym;
    }

    public void setAcronym(String acronym) {
        this.acronym = acronym;
    }

    public int getSelect_Statue() {
        return Select_Statue;
    }

    public void setSelect_Statue(int select_Statue) {
        Select_Statue = select_Statue;
    }

    public String getStaute() {
        return staute;
    }

    public void setStaute(String staute) {
        this.staute = staute;
    }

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

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public String getAge() {
        return Age;
    }

    public void setAge(String age) {
        Age = age;
    }

    public String getStartPatient() {
        return StartPatient;
    }

    public void setStartPatient(String startPatient) {
        StartPatient = startPatient;
    }

    public String getAim() {
        return Aim;
    }

    public void setAim(String aim) {
        Aim = aim;
    }

    public String getAimz() {
        return Aimz;
    }

    public void setAimz(String Aimz) {
        // The parameter shadows the field, so the field is reached through this. Dropping it would
        // turn the line into a self-assignment of the parameter.
        this.Aimz = Aimz;
    }

    public List<String> getRelationName() {
        return RelationName;
    }

    public void setRelationName(List<String> relationName) {
        RelationName = relationName;
    }

    public String getDbRelationName() {
        return dbRelationName;
    }

    public void setDbRelationName(String dbRelationName) {
        this.dbRelationName = dbRelationName;
    }
}
