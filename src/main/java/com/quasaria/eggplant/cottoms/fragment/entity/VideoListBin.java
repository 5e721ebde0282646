/*
 * Has the same fields and types as FirstType in a different order: error fields, String paging
 * counts, focus pictures and news.
 */
package com.quasaria.eggplant.cottoms.fragment.entity;

import java.util.List;

public class VideoListBin {

	public String ErrorMessage;

	public String CurrentPage;

	public String ItemsPerPage;

	public String TotalItems;

	public String TotalPages;

	public String ErrorCode;

	public List<APICommonFocusPic> FocusPicList;

	public List<APICommonNews> NewsList;
}
