/*
 * Pairs a patient code with the patient's name as two public strings.
 */
package com.quasaria.eggplant.patient.entity;

public class PatientRelation {

        public String PatientCode;

        public String PatientName;
}
