/*
 * Holds a ticked contact's name and number from the import button until postSaveData copies each
 * one into a ContactPatient.
 */
package com.quasaria.eggplant.patient.contact;

import java.io.Serializable;

public class PatientList implements Serializable{
    private String PatientName;
    private String Tel;
    int i = 0;

    public String getPatientName() {
        return PatientName;
    }

    public void setPatientname(String PatientName) {
        this.PatientName = PatientName;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String Tel) {
        this.Tel = Tel;
    }
}
