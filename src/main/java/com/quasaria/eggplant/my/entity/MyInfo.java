/*
 * Holds a profile's adept entries, phone and email, with the two validation flags kept as strings.
 */
package com.quasaria.eggplant.my.entity;

import java.util.List;

public class MyInfo {
   /**
    * Entries are APICommonAdept, the type that TagAdapter.onlyAddAll accepts.
    */
   public List<APICommonAdept> AdeptList;
    public String IsPhoneValidation;

    public String getIsPhoneValidation() {
        return IsPhoneValidation;
    }

    public void setIsPhoneValidation(String isPhoneValidation) {
        IsPhoneValidation = isPhoneValidation;
    }

    public String getIsEmailValidation() {
        return IsEmailValidation;
    }

    public void setIsEmailValidation(String isEmailValidation) {
        IsEmailValidation = isEmailValidation;
    }

    /**
     * Declared after its accessors, which Java allows.
     */
    public String IsEmailValidation;
    public String Phone;
    public String Email;
}
