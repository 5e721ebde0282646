/*
 * Holds a group type string and the LemmaGroup entries listed under it.
 */
package com.quasaria.eggplant.patient.model.activity.entity;

import java.io.Serializable;
import java.util.List;

public class LemmaGroupType implements Serializable {

    public String GroupType;
    public List<LemmaGroup> LemmaGroupList;
}
