package com.quasaria.eggplant.patient.contact;

/**
 * One item of the import request; Gson writes its PatientName and Tel fields under those names as
 * one element of the PatientList array.
 */
public class ContactPatient {
    public String PatientName;
    public String Tel;

    public String getPatientName() {
        return PatientName;
    }

    public void setPatientName(String patientName) {
        PatientName = patientName;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }
}
