/*
 * Records one follow-up visit: who made it and when, its content, patient and doctor details,
 * quality, service and note fields, and a list of Doct entries. IsReturn here is an int that is 0
 * when unset, while CommonCasList keeps IsReturn as a string.
 */
package com.quasaria.eggplant.patient.entity;

import java.io.Serializable;
import java.util.List;

public class VisitInfo implements Serializable {
    public String Id;
    public String PatientCode;
    /**
     * 回访人
     * */
    public String InterviewUser;
    /**
     * 回访时间
     * */
    public String InterviewDate;
    /**
     * 回访内容
     * */
    public String Content;

    public String PatientImg;
    public String PatientTel;
    public int IsReturn;
    public String PatientName;
    public String DoctorCode;
    public String DoctorName;
    public String Quality;
    public String Service;
    public String Note;

    public List<Doct> Doctor;
}
