/*
 * Groups video, news and case-share lists of NewHomeData with an error code and message, all
 * public fields that stay null until assigned.
 */
package com.quasaria.eggplant.cottoms.fragment.entity;

import com.quasaria.eggplant.base.entity.NewHomeData;

import java.util.List;

/**
 *         最新上线所有总的bean类
 */
public class AllList {
	public List<NewHomeData> VideoList;
	public List<NewHomeData> NewsList;
	public List<NewHomeData> CaseShareList;
	public String ErrorCode;	//	错误编号
	public String ErrorMessage;//错误信息

}
