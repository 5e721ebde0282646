/*
 * Holds one point-earning task with every value kept as a String, plus plain getters and setters
 * over the public fields. The three constants are display labels for task groups, and MyTask1
 * holds lists of these objects.
 */
package com.quasaria.eggplant.my.membership_point.entity;

public class MyType {
    /*
           EarnTypeCode	终端动作编码，如果是获取积分，一般从51-99之间
           EarnTypeName	终端动作名称，前端直接显示此字段
           Period	周期动作，0:一次性任务  1 每日任务  2 本月整月 3 本自然周,本周日凌晨0点时清空完成次数。
           Reward	奖励的积分数，0 为无法积分，>0 为赠送的积分数，<0 为终端扣除积分数
           MaxTimes	最大执行次数
           DoneTimes	已执行次数
           Titletype	任务类型：1一次性任务 2每日任务 3其他获取积分方式
           */
    public final static String ONE_TASK = "一次行任务";
    /**
     * The constants are fixed labels shared by all instances and are not tied to any field value.
     */
    public final static String EVERY_TASK = "每日任务";
    public final static String OTHER_TASK = "其他获取积分方式";
    /**
     * Reward, MaxTimes and DoneTimes are numbers carried as text, so callers must parse them
     * before any arithmetic or comparison.
     */
    public String EarnTypeCode;
    public String EarnTypeName;
    public String Period;
    public String Reward;
    public String MaxTimes;
    public String DoneTimes;
    public String Titletype;

    /**
     * Each accessor only reads or writes its public field, so direct field access and the
     * accessors see the same value.
     */
    public String getEarnTypeCode() {
        return EarnTypeCode;
    }

    public void setEarnTypeCode(String earnTypeCode) {
        EarnTypeCode = earnTypeCode;
    }

    public String getEarnTypeName() {
        return EarnTypeName;
    }

    public void setEarnTypeName(String earnTypeName) {
        EarnTypeName = earnTypeName;
    }

    public String getPeriod() {
        return Period;
    }

    public void setPeriod(String period) {
        Period = period;
    }

    public String getReward() {
        return Reward;
    }

    public void setReward(String reward) {
        Reward = reward;
    }

    public String getMaxTimes() {
        return MaxTimes;
    }

    public void setMaxTimes(String maxTimes) {
        MaxTimes = maxTimes;
    }

    public String getDoneTimes() {
        return DoneTimes;
    }

    public void setDoneTimes(String doneTimes) {
        DoneTimes = doneTimes;
    }

    public String getTitletype() {
        return Titletype;
    }

    public void setTitletype(String titletype) {
        Titletype = titletype;
    }
}
