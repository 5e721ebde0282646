/*
 * Groups patient and case codes and ids with a Url and a PlusIntegralState string, all public
 * strings.
 */
package com.quasaria.eggplant.patient.entity;

public class NewPatient {
    public String PlusIntegralState;
    public String Url;
    public String PatientCode;
    public String PatientId;
    public String CaseCode;

    public String CaseId;
}
