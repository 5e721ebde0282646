package com.quasaria.eggplant.patient.entity;

/**
 * One doctor of VisitInfo.Doctor: Key is the doctor code, Value the doctor name.
 */
public class Doct {
    public String Key;
    public String Value;

    public String getKey() {
        return Key;
    }

    public String getValue() {
        return Value;
    }
}
