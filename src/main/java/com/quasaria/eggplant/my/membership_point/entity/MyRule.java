package com.quasaria.eggplant.my.membership_point.entity;

/**
 * All values are kept as strings, so State, Count and the point fields must be parsed before any
 * arithmetic or comparison.
 */
public class MyRule {
    public String ID;
    //商品ID
    public String GoodsID;
    // 商品名称
    public String GoodsName;
    //商品图片
    public String GoodsImage;
    //商品数量
    public String Count;
    // 商品原价
    public String OriginalPrice;
    // 商品扣除的积分
    public String PointPrice;
    // 订单总积分数量
    public String TotalPointCost;
    // 订单添加时间
    public String AddDateTime;
    // 是否是扣除了充值余额
    public String IsPhoneCharge;
    //抢到商品或是买商品：1抢到， 0：已购买
    public String WinningOrBuy;
    // 收货人
    public String Receiver;
    // 省份
    public String Province;
    // 城市
    public String City;
    // 区域
    public String Area;
    // 街道
    public String Street;
    // 详细地址
    public String Address;
    // 邮编
    public String PostCode;
    // 手机号码
    public String Phone;
    // 第二联系电话
    public String Phone2;
    //快递公司名称
    public String ExpressName;
    // 快递单号
    public String ExpressCode;
    // 订单状态订单状态 0 未处理， 1 已处理  -1 已取消 
    public String State;
    //备注
    public String Remarks;
    //用户ID
    public String UserCode;
    //订单编号
    public String OrderCode;
}
