package com.quasaria.eggplant.patient.model.activity.entity;

/**
 * Plain holder with no Serializable; LemmaGroupType serializes its list, so this class must also
 * be serializable before that is used.
 */
public class LemmaGroup {

    public String GroupId;
    public String GroupName;

}
