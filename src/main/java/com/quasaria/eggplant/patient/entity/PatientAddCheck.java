/*
 * Pairs an int position, 0 when unset, with a content description and a tooth position code.
 */
package com.quasaria.eggplant.patient.entity;

import java.io.Serializable;

public class PatientAddCheck implements Serializable{
    public int position;
    public String contentDiscription;
    public String toothPositionCode;
}
