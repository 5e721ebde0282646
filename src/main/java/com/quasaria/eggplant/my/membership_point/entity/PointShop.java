package com.quasaria.eggplant.my.membership_point.entity;

/**
 * Stock below zero means unlimited and MaxLimit of zero means no limit, so checks must treat these
 * values specially rather than as empty.
 */
public class PointShop {

    /*
    Details	String	商品详情
    MaxLimit	int	兑换限制(0表示不限制)
    AddDateTime	String	添加时间
    ShortGoodsName	String	商品短标题
    IsPhoneCharge	int	是否充话费：0否，1是
    SubTitle	String	子标题
    Stock	int	库存，>0 有库存，=0无库存，<0表示无限库存
    OrderCount	int	单据已兑换次数
    PointPrice	int	所需积分
    GoodsImage	String	商品图片地址
    GoodsName	String	商品名
    OriginalPrice	String	商品原价（人民币）
    State	int	状态0:无 1:热点商品
     */
    public int MaxLimit;
    public String AddDateTime;
    public String ShortGoodsName;
    public int IsPhoneCharge;
    public String SubTitle;
    public int Stock;
    public int OrderCount;
    public int PointPrice;
    public String GoodsImage;
    public String GoodsName;
    public String OriginalPrice;
    public int State;
    public String ID;
    public String Details;


}
