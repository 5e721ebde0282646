/*
 * Names a group type and lists the CiTiaoGroup entries under it; only GroupType has accessors, and
 * LemmaGroupList is used directly.
 */
package com.quasaria.eggplant.patient.entity;

import java.io.Serializable;
import java.util.List;

public class CiTiaoGroupType implements Serializable {
    public String GroupType;
    public String getGroupType() {
        return GroupType;
    }

    public void setGroupType(String groupType) {
        GroupType = groupType;
    }

    public List<CiTiaoGroup> LemmaGroupList;

}
