/*
 * Row model for the contact picker, holding a contact's name, its pinyin group letter and its
 * selection state.
 */
package com.quasaria.eggplant.patient.contact;

import java.io.Serializable;

public class SortModel  implements Serializable{

    private String name;
    private String telPhone;
    /**
     * One upper-case letter A to Z, or "#" when the name's pinyin does not start with a letter;
     * set in filledData.
     */
    private String sortLetters;
    private String isname;
    /**
     * 0 is not ticked, 1 is ticked and 2 is a rejected name that a tap won't tick; the import
     * button sends only rows at 1.
     */
    public  int unselect;  //判断是否按下
    /**
     * Set to "1" for each row the import button gathers.
     */
    public  String staute;//是否选中联系人
    public String getIsname() {
        return isname;
    }

    public void setIsname(String isname) {
        this.isname = isname;
    }

    public int getUnselect() {
        return unselect;
    }

    public void setUnselect(int unselect) {
        this.unselect = unselect;
    }

    public String getStaute() {
        return staute;
    }

    public void setStaute(String staute) {
        this.staute = staute;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    public String getTelPhone() {
        return telPhone;
    }
    public void setTelPhone(String TelPhone) {
        this.telPhone = TelPhone;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

}
