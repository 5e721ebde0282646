/*
 * Gson target for both list replies: the exchange list reads orderModelList, the points list reads
 * pointChangeRecordList, and paging and error values stay strings.
 */
package com.quasaria.eggplant.my.membership_point.entity;

import java.util.List;

public class MyPointObject {
    public List<PointChangeRecordList> pointChangeRecordList;
    public List<MyRule> orderModelList;
    public String ItemsPerPage;
    public String TotalPages;
    public String CurrentPage;
    public String TotalItems;
    public String ErrorCode;
    public String ErrorMessage;
}
