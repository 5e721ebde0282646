/*
 * Holds search-result profile strings, the query keyword and the matching APICommonHospitalDoctors
 * list. It has no accessors or logic.
 */
package com.quasaria.eggplant.messageinfo.entity;

import java.util.List;

public class SearchResultEntity {
	public String username ;
	public String gender ;
	public String age ;
	public String headImgUrl ;
	public String hospitalName ;
	public String userPosition ;
	public String phoneNub;
	/**
	 * 模糊查询的关键字
	 */
	public String SearchComon;
	public List<APICommonHospitalDoctors> SearchDoctorList;
	
}
