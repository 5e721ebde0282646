/*
 * Stores one Id, which its @Id annotation makes the afinal key column, with two free-text fields,
 * patientdata and cliddata. All three are read and written through plain accessors. Unlike the
 * patient classes, it is not Serializable.
 */
package com.quasaria.eggplant.appointment.entity;

import net.tsz.afinal.annotation.sqlite.Id;

public class CurrentData {
    @Id(column = "Id")
    public String Id;
    public String patientdata;
    public String cliddata;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getPatientdata() {

        return patientdata;
    }

    public void setPatientdata(String patientdata) {
        this.patientdata = patientdata;
    }

    public String getCliddata() {
        return cliddata;
    }

    public void setCliddata(String cliddata) {
        this.cliddata = cliddata;
    }
}
