/*
 * Holds one dictionary entry with a code, a display name and an isCheck flag that TagAdapter reads
 * and toggles between "0" and "1".
 */
package com.quasaria.eggplant.my.entity;

//术专家常用字段实体类
public class APICommonAdept {
    public String DictDetailCode;
    public String DictDetailName;
    /**
     * Starts at "0", so new entries show as unselected. It must stay non-null for TagAdapter's
     * equals call.
     */
    public String  isCheck    = "0";

    public String getDictDetailCode() {
        return DictDetailCode;
    }

    public void setDictDetailCode(String dictDetailCode) {
        DictDetailCode = dictDetailCode;
    }

    public String getDictDetailName() {
        return DictDetailName;
    }

    public void setDictDetailName(String dictDetailName) {
        DictDetailName = dictDetailName;
    }

    public String getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(String isCheck) {
        this.isCheck = isCheck;
    }

}
