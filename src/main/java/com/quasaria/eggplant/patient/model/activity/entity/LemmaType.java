/*
 * Holds a category name, its id and parent id, and a count, all stored as strings.
 */
package com.quasaria.eggplant.patient.model.activity.entity;

import java.io.Serializable;

public class LemmaType implements Serializable {

    public String CaseModelTypeName;
    public String Id;
    public String Pid;
    public String Count;

}
