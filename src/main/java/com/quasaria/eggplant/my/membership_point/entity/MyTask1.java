/*
 * Response holder with tasks grouped in three lists, goods, order and address data, a pay
 * permission flag, and the server's error code and message.
 */
package com.quasaria.eggplant.my.membership_point.entity;

import java.util.List;

public class MyTask1 {
    public List<MyType> One_off;
    public List<MyType> Daily;
    public List<MyType> Other;
    // 错误描述信息
    public String ErrorMessage;
    public PointShop goodModel;
    public String OrderID;
    public List<AddressModel> addressModelList;
    public AddressModel addressModel;
    public MyRule orderModel;
    public boolean AllowPay;
    // 错误代码
    public String ErrorCode;
}
