package com.quasaria.eggplant.my.entity;

import java.io.Serializable;

/**
 * @describe : 认证信息实体类 例如公司名  营业执照 。 等
 */
public class Hospital implements Serializable{
    /**
     * Province : 北京
     * City : 北京
     * Area : 崇文区
     * FullAddress : (北京)(北京)(崇文区)
     * Address : 无
     * Email : 无
     * QQ : 无
     * IsRenZheng : 0
     * BusinessLicenseNumber :
     * ReservationPhone :
     * HospitalState : 1
     * Message : null
     */
    public String HospitalName;
    public String Province;
    public String City;
    public String Area;
    public String FullAddress;
    public String Address;
    public String ContactPerson;
    public String ContactPhone;
    public String Tel;
    public String Email;
    public String QQ;
    /**
     * Numeric flag; the sample shows 0, and HospitalState likewise holds an int from the server.
     */
    public int IsRenZheng;
    public String BusinessLicenseNumber;
    public String BusinessLicenseImage;
    public String ReservationPhone;
    public String HospitalLogo;
    public String HospitalCode;
    public int HospitalState;
    public String Message;
}
