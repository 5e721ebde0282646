package com.quasaria.eggplant.my.entity;

//实体类（我的积分）
public class Point {

    /**
     * PointBlance : 0
     * Period :  2016-6-2 永久
     * EarnTypeCode : A0002
     * Obj :
     * MaxTimes : 25
     * DoneTimes : 10
     * TotalCount : 35
     * SignState : true
     * SignResult : true
     * status : 0
     */
    public String PointBlance;
    /**
     * Values are strings taken as they come, e.g. a Period of " 2016-6-2 永久" with a leading space.
     */
    public String Period;
    public String Url;
    public String UserCode;
    public String EarnTypeCode;
    public String Obj;
    public String MaxTimes;
    public String DoneTimes;
    public String TotalCount;
    /**
     * SignState and SignResult are the only real booleans here; status stays a string.
     */
    public boolean SignState;
    public boolean SignResult;
    public String status;
}
