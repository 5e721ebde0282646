/*
 * Wraps the list of nearby-hospital doctors returned by a friend search.
 */
package com.quasaria.eggplant.my.entity;

import java.util.List;

//搜索实体类
public class SerachList{

    public List<APICommonHospitalDoctors> SearchFriendsList;

}
