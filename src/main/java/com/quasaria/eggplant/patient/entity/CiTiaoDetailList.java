/*
 * Pairs a lemma id with its name as strings, each reachable directly or through a getter and
 * setter that read or assign it without checks.
 */
package com.quasaria.eggplant.patient.entity;

import java.io.Serializable;

public class CiTiaoDetailList implements Serializable {
    public String LemmaId;

    public String getLemmaId() {
        return LemmaId;
    }

    public void setLemmaId(String lemmaId) {
        LemmaId = lemmaId;
    }

    public String getLemmaName() {
        return LemmaName;
    }

    public void setLemmaName(String lemmaName) {
        LemmaName = lemmaName;
    }

    public String LemmaName;
}
