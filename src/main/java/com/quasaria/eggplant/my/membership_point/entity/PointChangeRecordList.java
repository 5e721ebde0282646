package com.quasaria.eggplant.my.membership_point.entity;

/**
 * Number is signed text, so a leading minus marks a deduction and must survive any parsing.
 */
public class PointChangeRecordList {
    //编号
    public String ID;
    //本次变更的积分数，正为赠送， 负为扣除
    public String Number;
    //积分变更的备注
    public String Remark;
    //积分变更时间
    public String ChangeTime;
    //用户编号
    public String UserCode;
}
