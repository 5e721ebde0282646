/*
 * Holds one news, video or case-share item, mostly as public String fields, so counts and flags
 * must be parsed by readers. Several values exist twice under names that differ only in case, such
 * as Views and views, or Author and author. These are separate fields, and filling one leaves the
 * other null. Only FavoriteCount, IsFavorite, ID and CategoryName have getter and setter pairs;
 * every other field is read and written directly.
 */
package com.quasaria.eggplant.cottoms.fragment.entity;

import java.util.List;

public class VideoNews {
	public int Type;// 是否是案例分享 		1是 	2否

	public String CaseId;													// 案例ID

	public String PatientGender;											// 性别
	public String PatientAge;												// 年龄
	public String CaseShareContent;	 										// 案例分享文字内容

	// 是否已收藏
	public String IsFavorite;
	// 所属分类Id
	public String CategoryId;
	// 收藏数量
	public String FavoriteCount;
	//评论数量
	public String CommentCount;
	// 是否首页显示
	public String IsInDoorPage;

	public String IsInDoorPageDesc;

	/**
	 * IsMine is an int, unlike IsFavorite and the other flag fields, which are Strings.
	 */
	public int IsMine;

	// 作者Code
	public String AuthorCode;

	// 作者
	public String AuthorName;

	public String AuthorHeadImageUrl;
	// 录入人员
	public String Author;

	public String Editor;

	public String OpennessDegree;

	// 评论数
	public String Comments;

	public String Comment;

	// 点击量
	public String Views;

	// 分类名称
	public String CategoryName;

	public String Title;

	// 简介
	public String Description;

	public String VideoId;

	// 内容地址
	public String VideoUrl;

	// 图片地址
	public String CoverImage;

	// 上传时间
	public String TimeCreated;

	public String OrderNumber;

	public String TimeSpan;

	public String ID;

	public String CategoryID;

	public String FriendlyViews;

	public String FriendlyFavorites;

	public String FriendlyComments;

	public String FriendlyTimeCreated;

	public String Favorites;
	public String DiseaseName;
	public String DiseaseCode;
	/**
	 * Id is separate from ID, and only ID has accessors.
	 */
	public String Id;

	public String introduction;

	public String content;
	// 一级推荐
	public String isTop;

	public String views;

	public String author;

	public String editor;

	public String favorites;

	public String comments;

	public String timeCreated;

	public String categoryName;

	public String categoryId;

	public String timeUpdated;

	public String recommendFirstTime;

	public String recommendSecondTime;

	public String isRemoved;

	public String firstShowApp;

	public String secondShowApp;

	public String newsId;

	public String isTopDesc;

	public String AllOrRecommended;

	public String SearchKeyword;

	/**
	 * Each entry is a full CottomType, which can itself carry further nested lists.
	 */
	public List<CottomType> DiseaseTypeList;

	public APICommonVideoComment CommentModel;

	/**
	 * Attachments are CottomList objects, while CommentModel holds a single APICommonVideoComment.
	 */
	public List<CottomList> AttachmentList;

	public String HospitalName;

	public String HospitalCode;
	public String TypeId;
	public String FriendlyDateTime;
	public String CaseShareId;
	public String AddDateTime;

	/**
	 * The accessors pass values through unchanged, with no parsing or null handling.
	 */
	public String getFavoriteCount() {
		return FavoriteCount;
	}

	public void setFavoriteCount(String favoriteCount) {
		FavoriteCount = favoriteCount;
	}

	public String getIsFavorite() {
		return IsFavorite;
	}

	public void setIsFavorite(String isFavorite) {
		IsFavorite = isFavorite;
	}

	public String getID() {
		return ID;
	}

	/**
	 * The setter takes iD and stores it in the upper-case ID field, never in Id.
	 */
	public void setID(String iD) {
		ID = iD;
	}

	public String getCategoryName() {
		return CategoryName;
	}

	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}

}
