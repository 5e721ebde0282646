/*
 * Pairs lists of APICommonNews and APICommonFocusPic with String paging counts and error fields.
 * It has no behavior.
 */
package com.quasaria.eggplant.cottoms.fragment.entity;

import java.util.List;

/**
 * 判读JSON最外层数据
 * 
 */

public class FirstType {

	public List<APICommonNews> NewsList;
	public List<APICommonFocusPic> FocusPicList;

	public String ErrorMessage;

	public String CurrentPage;

	public String ItemsPerPage;

	public String TotalItems;

	public String TotalPages;

	public String ErrorCode;
}
