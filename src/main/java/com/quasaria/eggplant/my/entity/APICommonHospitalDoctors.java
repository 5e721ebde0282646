/*
 * Holds one nearby-hospital doctor from a search result, using public fields and no accessors.
 * AuthenticationState is an int and defaults to 0 on a new instance.
 */
package com.quasaria.eggplant.my.entity;

//附近医院好友列表实体类
public class APICommonHospitalDoctors {
    public String DoctorFriendCode;
    public String DoctorFriendName;
    public String DoctorTitle;
    public String IsFriend;
    public String DepartmentName;
    public String HospitalName;
    public String HospitalCode;
    public String DoctorSignature;
    public String Image;
    public int AuthenticationState;
    public String DictDetailCode;
    public String DictDetailName;
}
