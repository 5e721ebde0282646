package com.quasaria.eggplant.message.entity;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * A chat row kept only in the afinal database, built locally, never parsed from JSON. statue:
 * 111 patient chat, 222 doctor friend, 333 patient chat not yet related. UserName is the chat
 * id without its "d_"/"p_" prefix; the int id is given on save.
 */
public class Chater {
    /**
     * The column name is fixed here by the annotation. The other fields are stored by afinal under
     * their own names, so renaming a field changes the stored table.
     */
    @Id(column = "id")
    public int id;
    /**
     * Only 111, 222 and 333 are used, as listed above. Code that tests this field compares against
     * those literals.
     */
    public int statue;
    public String UserName;
    public String truename;
    public String UserHeadImg;
    public String PatientCode;
    /**
     * Unread message count.
     */
    public int number;
    /**
     * Text of the last message.
     */
    public String context;
    /**
     * Time of the last message as DataUtil.getTimeMillis() gives it; 0 when never set.
     */
    public long lasetime;
    public String patientid;
    public String WX_PatientUserOpenId;

    public int getId() {
        return id;
    }

    public int getStatue() {
        return statue;
    }

    public void setStatue(int statue) {
        this.statue = statue;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public String getUserHeadImg() {
        return UserHeadImg;
    }

    public void setUserHeadImg(String userHeadImg) {
        UserHeadImg = userHeadImg;
    }

    public String getPatientCode() {
        return PatientCode;
    }

    public void setPatientCode(String patientCode) {
        PatientCode = patientCode;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    /**
     * There is no getter for this field. Readers use the public field.
     */
    public void setLasetime(long lasetime) {
        this.lasetime = lasetime;
    }

    public String getWX_PatientUserOpenId() {
        return WX_PatientUserOpenId;
    }
}
