/*
 * Holds a page index and a page count as ints, both 0 on a new instance.
 */
package com.quasaria.eggplant.my.entity;

/**
 * 服务商品列表分页数据
  */
public class GoodsListPageData {
    //商品列表分页数据
    /*
     * {"PageIndex":1,"PageCount":4,"ListData":[{"PageIndex":1,"PageCount":4,"PageSize":2,"TotalCount":6,
     */
    public int PageIndex;
    public int PageCount;
}
