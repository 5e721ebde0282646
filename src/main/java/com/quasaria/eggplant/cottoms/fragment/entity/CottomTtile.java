/*
 * Carries fields from case shares, news articles, videos, disease categories and comments in one
 * object. Most values are public Strings with getter and setter pairs, completed by lists of
 * CottomList attachments and CottomType disease types, a nested APICommonVideoComment, and int
 * fields. Many names exist in both a capitalised and a lowercase form that are separate fields,
 * and each accessor picks one of them, so a value written directly to one spelling is not seen
 * through the accessor for the other. The Id field is the afinal SQLite primary key.
 */
package com.quasaria.eggplant.cottoms.fragment.entity;

import java.util.List;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 *
 *         胳膊肩肘头
 */
public class CottomTtile {
    /**
     * Plain comment text, separate from CommentModel, which holds a whole APICommonVideoComment
     * object; getComment and setComment touch only this string.
     */
    public String Comment;
    public String getCaseTypeid() {
        return caseTypeid;
    }
    public void setCaseTypeid(String caseTypeid) {
        this.caseTypeid = caseTypeid;
    }
    /**
     * caseTypeid and TypeId are independent fields, each with its own accessors.
     */
    public String caseTypeid;  //case种类id
    public String TypeId;     //科室id
    public String getTypeId() {
        return TypeId;
    }
    public void setTypeId(String typeId) {
        TypeId = typeId;
    }
    public String getID() {
        return ID;
    }
    public void setID(String iD) {
        ID = iD;
    }
    public String getHospitalCode() {
        return HospitalCode;
    }
    public void setHospitalCode(String hospitalCode) {
        HospitalCode = hospitalCode;
    }
    public String getHospitalName() {
        return HospitalName;
    }
    public void setHospitalName(String hospitalName) {
        HospitalName = hospitalName;
    }
    /**
     * Reads the lowercase newsId field, not NewsId further down, so a value put into NewsId
     * directly is not returned here.
     */
    public String getNewsId() {
        return newsId;
    }
    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }
    public String getCaseId() {
        return CaseId;
    }
    public void setCaseId(String caseId) {
        CaseId = caseId;
    }
    public String getTitle() {
        return Title;
    }
    public void setTitle(String title) {
        Title = title;
    }
    public String getPatientGender() {
        return PatientGender;
    }
    public void setPatientGender(String patientGender) {
        PatientGender = patientGender;
    }
    public String getPatientAge() {
        return PatientAge;
    }
    public void setPatientAge(String patientAge) {
        PatientAge = patientAge;
    }
    public String getCoverImage() {
        return CoverImage;
    }
    public void setCoverImage(String coverImage) {
        CoverImage = coverImage;
    }
    public String getDescription() {
        return Description;
    }
    public void setDescription(String description) {
        Description = description;
    }
    public String getCaseShareContent() {
        return CaseShareContent;
    }
    public void setCaseShareContent(String caseShareContent) {
        CaseShareContent = caseShareContent;
    }
    public String getOpennessDegree() {
        return OpennessDegree;
    }
    public void setOpennessDegree(String opennessDegree) {
        OpennessDegree = opennessDegree;
    }
    /**
     * A list of CottomList items, null until set; the setter stores the caller's list reference,
     * so later changes to that list show through this getter.
     */
    public List<CottomList> getAttachmentList() {
        return AttachmentList;
    }
    public void setAttachmentList(List<CottomList> attachmentList) {
        AttachmentList = attachmentList;
    }
    public String getAuthorCode() {
        return AuthorCode;
    }
    public void setAuthorCode(String authorCode) {
        AuthorCode = authorCode;
    }
    public String getAuthorName() {
        return AuthorName;
    }
    public void setAuthorName(String authorName) {
        AuthorName = authorName;
    }
    public String getAuthorHeadImageUrl() {
        return AuthorHeadImageUrl;
    }
    public void setAuthorHeadImageUrl(String authorHeadImageUrl) {
        AuthorHeadImageUrl = authorHeadImageUrl;
    }
    public String getAddDateTime() {
        return AddDateTime;
    }
    public void setAddDateTime(String addDateTime) {
        AddDateTime = addDateTime;
    }
    public String getFriendlyDateTime() {
        return FriendlyDateTime;
    }
    public void setFriendlyDateTime(String friendlyDateTime) {
        FriendlyDateTime = friendlyDateTime;
    }
    public String getFavoriteCount() {
        return FavoriteCount;
    }
    public void setFavoriteCount(String favoriteCount) {
        FavoriteCount = favoriteCount;
    }
    public String getCommentCount() {
        return CommentCount;
    }
    public void setCommentCount(String commentCount) {
        CommentCount = commentCount;
    }
    /**
     * Holds a nested comment object by reference; a null here means no comment has been attached.
     */
    public APICommonVideoComment getCommentModel() {
        return CommentModel;
    }
    public void setCommentModel(APICommonVideoComment commentModel) {
        CommentModel = commentModel;
    }
    /**
     * Works on the lowercase int type; the separate int Type field declared beside it is not read
     * or written by any accessor.
     */
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }

    /**
     * IsMine is an int here, whereas the other case classes keep it as a String.
     */
    public int getIsMine() {
        return IsMine;
    }
    public void setIsMine(int isMine) {
        IsMine = isMine;
    }
    /**
     * CaseShareId, CaseId and Id are three separate fields, and no accessor keeps them in step.
     */
    public String getCaseShareId() {
        return CaseShareId;
    }
    public void setCaseShareId(String caseShareId) {
        CaseShareId = caseShareId;
    }

    public String getComment() {
        return Comment;
    }
    public void setComment(String comment) {
        Comment = comment;
    }


    /**
     * getAuthor and setAuthor use the lowercase author field, not Author. Likewise editor, views,
     * comments, favorites, categoryId and timeCreated each have a capitalised twin (Editor, Views,
     * Comments, Favorites, CategoryId, TimeCreated) that no accessor reads, so a value assigned to
     * the capitalised field is not seen through the getter.
     */
    public String getAuthor() {
        return author;
    }
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Like AttachmentList, this list is null until assigned, and the setter keeps the given
     * reference rather than a copy.
     */
    public List<CottomType> getDiseaseTypeList() {
        return DiseaseTypeList;
    }
    public void setDiseaseTypeList(List<CottomType> diseaseTypeList) {
        DiseaseTypeList = diseaseTypeList;
    }

    public String getEditor() {
        return editor;
    }
    public void setEditor(String editor) {
        this.editor = editor;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getIntroduction() {
        return introduction;
    }
    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }
    public String getViews() {
        return views;
    }
    public void setViews(String views) {
        this.views = views;
    }
    public String getComments() {
        return comments;
    }
    public void setComments(String comments) {
        this.comments = comments;
    }
    public String getFavorites() {
        return favorites;
    }
    public void setFavorites(String favorites) {
        this.favorites = favorites;
    }
    public String getIsFavorite() {
        return IsFavorite;
    }
    public void setIsFavorite(String isFavorite) {
        IsFavorite = isFavorite;
    }
    /**
     * Returns the lowercase categoryId; getCategoryID below returns the separate CategoryID field
     * and CategoryId has no accessor, so the three category-id fields can hold different values.
     */
    public String getCategoryId() {
        return categoryId;
    }
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
    public String getIsInDoorPage() {
        return IsInDoorPage;
    }
    public void setIsInDoorPage(String isInDoorPage) {
        IsInDoorPage = isInDoorPage;
    }
    public String getIsInDoorPageDesc() {
        return IsInDoorPageDesc;
    }
    public void setIsInDoorPageDesc(String isInDoorPageDesc) {
        IsInDoorPageDesc = isInDoorPageDesc;
    }
    /**
     * Uses the lowercase isTop and isTopDesc, while IsInDoorPage and IsInDoorPageDesc above keep
     * capitals; each flag and its description are independent, so set both together.
     */
    public String getIsTop() {
        return isTop;
    }
    public void setIsTop(String isTop) {
        this.isTop = isTop;
    }

    public String getIsTopDesc() {
        return isTopDesc;
    }
    public void setIsTopDesc(String isTopDesc) {
        this.isTopDesc = isTopDesc;
    }

    public String getTimeCreated() {
        return timeCreated;
    }
    public void setTimeCreated(String timeCreated) {
        this.timeCreated = timeCreated;
    }

    /**
     * Plain text fields with direct accessors; nothing here checks their content.
     */
    public String SearchKeyword;
    public String CategoryID;//	编号

    public String getSearchKeyword() {
        return SearchKeyword;
    }
    public void setSearchKeyword(String searchKeyword) {
        SearchKeyword = searchKeyword;
    }
    public String getCategoryID() {
        return CategoryID;
    }
    public void setCategoryID(String categoryID) {
        CategoryID = categoryID;
    }

    /**
     * Free text, and no code here restricts it to a fixed set of values.
     */
    public String getAllOrRecommended() {
        return AllOrRecommended;
    }
    public void setAllOrRecommended(String allOrRecommended) {
        AllOrRecommended = allOrRecommended;
    }

    public List<CottomType> DiseaseTypeList;
    public String AllOrRecommended;//	所有or推荐
    public String getCategoryName() {
        return CategoryName;
    }
    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }
    public String CategoryName;	//栏目名称
    /**
     * Primary key for afinal's SQLite mapping, in the column "Id". It is distinct from the
     * capitalised ID field and from CaseId, NewsId, VideoId and DiseaseCode, so storage identity
     * rests on Id alone.
     */
    @Id(column = "Id")
    public String Id;
    public String getId() {
        return Id;
    }
    public void setId(String id) {
        Id = id;
    }
    /**
     * DiseaseCode, DiseaseName and OrderNumber are all text; sorting by OrderNumber compares
     * strings, so "10" comes before "9" unless the values are parsed first.
     */
    public String getDiseaseCode() {
        return DiseaseCode;
    }
    public void setDiseaseCode(String diseaseCode) {
        DiseaseCode = diseaseCode;
    }
    public String getDiseaseName() {
        return DiseaseName;
    }
    public void setDiseaseName(String diseaseName) {
        DiseaseName = diseaseName;
    }
    public String getOrderNumber() {
        return OrderNumber;
    }
    public void setOrderNumber(String orderNumber) {
        OrderNumber = orderNumber;
    }
    public String getTimeUpdated() {
        return timeUpdated;
    }
    public void setTimeUpdated(String timeUpdated) {
        this.timeUpdated = timeUpdated;
    }
    public String getIsRemoved() {
        return isRemoved;
    }
    public void setIsRemoved(String isRemoved) {
        this.isRemoved = isRemoved;
    }
    /**
     * The show flags and recommend times are lowercase fields here but capitalised in
     * APICommonNews, so copying between the two classes by field name must map each name.
     */
    public String getFirstShowApp() {
        return firstShowApp;
    }
    public void setFirstShowApp(String firstShowApp) {
        this.firstShowApp = firstShowApp;
    }
    public String getSecondShowApp() {
        return secondShowApp;
    }
    public void setSecondShowApp(String secondShowApp) {
        this.secondShowApp = secondShowApp;
    }
    public String getRecommendSecondTime() {
        return recommendSecondTime;
    }
    public void setRecommendSecondTime(String recommendSecondTime) {
        this.recommendSecondTime = recommendSecondTime;
    }
    public String getRecommendFirstTime() {
        return recommendFirstTime;
    }
    public void setRecommendFirstTime(String recommendFirstTime) {
        this.recommendFirstTime = recommendFirstTime;
    }
    /**
     * VideoId, VideoUrl, TimeSpan and the Friendly fields are accessed under their capitalised
     * names directly, with no lowercase twins.
     */
    public String getVideoId() {
        return VideoId;
    }
    public void setVideoId(String videoId) {
        VideoId = videoId;
    }
    public String getVideoUrl() {
        return VideoUrl;
    }
    public void setVideoUrl(String videoUrl) {
        VideoUrl = videoUrl;
    }
    public String getTimeSpan() {
        return TimeSpan;
    }
    public void setTimeSpan(String timeSpan) {
        TimeSpan = timeSpan;
    }
    public String getFriendlyViews() {
        return FriendlyViews;
    }
    public void setFriendlyViews(String friendlyViews) {
        FriendlyViews = friendlyViews;
    }
    public String getFriendlyComments() {
        return FriendlyComments;
    }
    public void setFriendlyComments(String friendlyComments) {
        FriendlyComments = friendlyComments;
    }
    public String getFriendlyTimeCreated() {
        return FriendlyTimeCreated;
    }
    public void setFriendlyTimeCreated(String friendlyTimeCreated) {
        FriendlyTimeCreated = friendlyTimeCreated;
    }
    public String getFriendlyFavorites() {
        return FriendlyFavorites;
    }
    public void setFriendlyFavorites(String friendlyFavorites) {
        FriendlyFavorites = friendlyFavorites;
    }
    /**
     * Nothing else in the class refers to these seven fields, so they are set and read only from
     * outside, by name.
     */
    public String Author;
    public String Editor;
    public String Views;
    public String Comments;
    public String Favorites;
    public String CategoryId;
    public String TimeCreated;
    public String author;//作者
    public String editor;//	编辑
    public String content;//	内容
    public String introduction;//	简介
    public String views;//	浏览量
    public String comments;//	评论量
    public String favorites;//	收藏量
    public String IsFavorite;//	是否已收藏
    public String categoryId;//	栏目ID
    public String IsInDoorPage;//	是否首页推荐
    public String IsInDoorPageDesc;//	是否首页推荐（描述）
    public String isTop;//	是否置顶
    public String isTopDesc;//	是否置顶（描述）
    public String timeCreated;//	添加时间
    public String   timeUpdated;//	最后修改时间
    public String isRemoved;//   	是否移除
    public String NewsId;//			资讯ID
    public String newsId;
    public String firstShowApp;//	移动医院端首页显示
    public String secondShowApp;//	移动健康端推荐显示
    public String recommendFirstTime;//	移动医院端推荐时间
    public String recommendSecondTime;//	移动健康端推荐时间
    public String VideoId;//				视频ID
    public String VideoUrl;//	视频地址
    public String CoverImage;//	封面图片
    public String TimeSpan;// 时间跨度
    public String FriendlyViews;//友好化的浏览量
    public String FriendlyComments;//	友好化的评论量
    public String FriendlyTimeCreated;//	友好化的添加时间
    public String FriendlyFavorites;   // 友好化的收藏数
    /**
     * A separate field from the annotated Id above; getID and setID use this one.
     */
    public String ID;
    public String HospitalCode;                     //医院编段
    public String HospitalName;//	医院名称
    public String CaseId;//				病例ID
    public String Title;//	标题
    public String PatientGender;//   	患者性别
    public String PatientAge;//	患者年龄
    public String Description;//	描述
    public String CaseShareContent;//	病例分享内容
    public String OpennessDegree;// 	公开程度
    public List<CottomList> AttachmentList;
    public String DiseaseCode;
    public String DiseaseName;
    public String OrderNumber;
    public String CaseShareId;
    public String AuthorCode;//	String	作者编号
    public String AuthorName;//	String	作者名称
    public String AuthorHeadImageUrl;//	String	作者头像
    public String AddDateTime;//	String	添加时间
    public String FriendlyDateTime;//	String	友好化的时间
    public String FavoriteCount;//	收藏数
    public String CommentCount;//	评论数
    public APICommonVideoComment CommentModel;
    /**
     * IsMine, Type and type are ints that default to 0, so an unset value cannot be told apart
     * from an explicit 0.
     */
    public int IsMine;
    public int Type;
    public int type;

}
