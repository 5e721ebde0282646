/*
 * Groups patients under one relation, holding the relation's id, code and name and a list of
 * CommonPatient entries from the appointment package.
 */
package com.quasaria.eggplant.patient.entity;

import com.quasaria.eggplant.appointment.entity.CommonPatient;

import java.io.Serializable;
import java.util.List;

public class Group_patient implements Serializable {
    public String Id;

    public String RelationCode;
    public String RelationName;
    /**
     * 患者列表
     */
    public List<CommonPatient> PatientList;
}
