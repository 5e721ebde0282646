/*
 * Holds one group's id and name as public strings read and written directly.
 */
package com.quasaria.eggplant.patient.entity;

import java.io.Serializable;

public class CiTiaoGroup implements Serializable {
    public String GroupId;
    public String GroupName;
}
