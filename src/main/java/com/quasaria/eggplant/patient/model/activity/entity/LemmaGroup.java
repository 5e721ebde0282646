/*
 * Holds a group's id and display name, both strings. It is Serializable.
 */
package com.quasaria.eggplant.patient.model.activity.entity;

public class LemmaGroup implements java.io.Serializable {

    public String GroupId;
    public String GroupName;

}
