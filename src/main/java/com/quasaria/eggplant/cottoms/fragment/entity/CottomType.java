/*
 * Holds list-page data with public fields only and no methods. It carries search results, news,
 * video and case-share lists of CottomTtile, focus pictures, one case share, paging and error
 * fields, and item details. Counts, paging values and flags are Strings, so readers must parse
 * them.
 */
package com.quasaria.eggplant.cottoms.fragment.entity;

import java.util.List;

public class CottomType {
	public String Title;

	public String CategoryID;

	public String Description;

	public String Author;

	public String CoverImage;

	public String Editor;

	public String Favorites;

	public String Comments;

	public String Views;

	public String TimeCreated;

	public String OrderNumber;

	public String TimeSpan;

	public String ID;

	/**
	 * Id is a field separate from ID, as CategoryId is from CategoryID. Setting one of a pair
	 * leaves the other unchanged.
	 */
	public String Id;

	public String CategoryId;
	
	public String CategoryName;
	
	public String FriendlyViews;
	
	public String FriendlyFavorites;
	
	public String FriendlyComments;
	
	public String FriendlyTimeCreated;
	
	public String IsFavorite;

	// 用于区分 1: 疾病 2: 新上线 3: 并发症 4: 新型药物治疗 5: 干细胞相关
	public int cottoms_code;

	public List<CottomTtile> searchResult;

	public List<APICommonFocusPic> FocusPicList;

	public List<CottomTtile> NewsList;

	public List<CottomTtile> NewsCategoryList;

	public List<CottomTtile> VideoCategoryList;
	public List<CottomTtile> diseaseTypeList;
	
	public List<CottomTtile> VideoList;
	
	public String VideoId;
	
	public String VideoUrl;
	
	// ---案例分享
	public List<CottomTtile> commentList;
	public String caseShareCount;
	public List<CottomTtile> caseShareList;
	public String newsAndVideoCount;
	public CottomTtile caseShare;

	public String AllOrRecommended;

	public String ErrorMessage;

	public String ErrorCode;

	public String DiseaseName;

	public String DiseaseCode;

	public String PatientCode;

	/**
	 * Paging values are Strings, so a page number such as 2 arrives as the text "2".
	 */
	public String CurrentPage;

	public String ItemsPerPage;

	public String SearchKeyword;

	public String TotalItems;

	public String TotalPages;

}
