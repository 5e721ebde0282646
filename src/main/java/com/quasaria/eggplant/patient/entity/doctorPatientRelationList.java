/*
 * One doctor-patient relation group with code, name, int Num and Enabled counters, and audit
 * fields. Fields named doctorPatientRelationList in GroupingAll and CaseCommonCase share this
 * class name.
 */
package com.quasaria.eggplant.patient.entity;

import java.io.Serializable;

public class doctorPatientRelationList implements Serializable {

    public String EditDateTime;
    public String Id;

    public String RelationCode;
    public String RelationName;
    public int Num;
    public String AddDateTime;
    public String AddUser;
    public String EditUser;
    public int Enabled;

    public String HospitalCode;
    public String DoctorCode;
}
