/*
 * Serializable holder for one shared case shown in a friend's case list, covering text,
 * timestamps, hospital, counts, tag and attachment lists. MessageDoctorCaseFragment keeps a list
 * of these objects.
 */
package com.quasaria.eggplant.messageinfo.entity;

import com.quasaria.eggplant.base.entity.APICommonCaseShareAttachment;
import com.quasaria.eggplant.base.entity.APICommonCaseShareDiseaseType;

import java.util.List;

public class APICommonFriendCaseShare implements java.io.Serializable {
	/**
	 * 分享内部Id
	 */
	public String Id ;
	/**
	 * 分享标题
	 */
	public String Title ;
	/**
	 * 预览中的正文
	 */
	public String Description ;
	/**
	 * 展示消息推送时间
	 */
	public String FriendlyDateTime ;
	/**
	 * 添加时间
	 */
	public String AddDateTime ;
	/**
	 * 医院Code
	 */
	public String HospitalCode ;
	/**
	 * 医院名称
	 */
	public String HospitalName ;
	/**
	 * 病例Id
	 */
	public String CaseId ;
	/**
	 * 分享详情中的正文
	 */
	public String CaseShareContent ;
	/**
	 * 评论数
	 */
	public String CommentCount ;
	/**
	 * 是否点赞
	 */
	public String IsFavorite ;
	/**
	 * 点赞次数
	 */
	public String FavoriteCount ;
	/**
	 * 病例标签集合
	 */
	public List<APICommonCaseShareDiseaseType> DiseaseTypeList ;
	/**
	 * 病例附件集合
	 */
	public List<APICommonCaseShareAttachment> AttachmentList ;
	/**
	 * Only the favorite flag and favorite count have accessors. Counts and the flag are strings
	 * here, not numbers or booleans.
	 */
	public String getIsFavorite() {
		return IsFavorite;
	}
	public void setIsFavorite(String isFavorite) {
		IsFavorite = isFavorite;
	}
	public String getFavoriteCount() {
		return FavoriteCount;
	}
	public void setFavoriteCount(String favoriteCount) {
		FavoriteCount = favoriteCount;
	}
	
}
