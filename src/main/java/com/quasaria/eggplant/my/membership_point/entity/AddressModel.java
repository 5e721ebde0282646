package com.quasaria.eggplant.my.membership_point.entity;

import java.io.Serializable;

/**
 * Field names match the server's JSON keys as Gson maps them, so renaming a field breaks
 * deserialization.
 */
public class AddressModel implements Serializable {
    // 收件人
    public String Receiver;
    // 电话
    public String Phone;
    //是否设置为默认： 1 是  0 不是
    public String IsDefault;
    // 详细地址
    public String _Address;
    // 标识
    public String Type;
    //省份
    public String Province;
    // 城市
    public String City;
    // 区域
    public String Area;
    // 街道
    public String Street;
    // 第二联系电话
    public String Phone2;
    // id
    public String ID;
}
