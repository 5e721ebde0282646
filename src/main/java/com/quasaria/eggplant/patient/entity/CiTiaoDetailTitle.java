package com.quasaria.eggplant.patient.entity;

import java.util.List;

/**
 * Reply of the lemma list call and, in its LemmaGroupList, each group of it: a CiTiaoGroup
 * (GroupId, GroupName) with its lemmas.
 */
public class CiTiaoDetailTitle extends CiTiaoGroup {
    /**
     * One type serves both the reply and each group, so either list may be null where the JSON
     * leaves it out.
     */
    public List<CiTiaoDetailTitle> LemmaGroupList;
    public List<CiTiaoDetailList> LemmaList;

    public String getGroupId() {
        return GroupId;
    }

    public String getGroupName() {
        return GroupName;
    }

    public List<CiTiaoDetailList> getLemmaList() {
        return LemmaList;
    }
}
