/*
 * Holds one member's basic data. IsCorrelation is kept as text even though the sample shows a
 * boolean.
 */
package com.quasaria.eggplant.my.entity;

/**
 * 会员实体类
 */
public class GetWXPatient {
    /**
     * {"PatientName":"测试123","Sex":"男","Age":"10",
     * "IsCorrelation":true,"Image":"","Relation":"","Remark":"","Tel":""}
     */
    public String PatientName;
    public String Sex;
    public String Age;
    public String IsCorrelation;
    public String Image;
    public String Tel;
}
