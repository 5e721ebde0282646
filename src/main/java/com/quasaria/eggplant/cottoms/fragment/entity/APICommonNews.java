/*
 * Holds one news article record in which every field is a public String with a getter and setter
 * that read or write that same field, so direct field access and the accessors are
 * interchangeable. The ID field also carries afinal's @Id annotation, which lets the object be
 * stored in a local SQLite table through that library. No method validates or converts anything:
 * numbers, flags and times all travel as text exactly as assigned.
 */
package com.quasaria.eggplant.cottoms.fragment.entity;

import net.tsz.afinal.annotation.sqlite.Id;

public class APICommonNews {

    /**
     * Held as text rather than boolean, so callers compare the string value themselves; null means
     * it was never set.
     */
    public String IsFavorite;//	是否已收藏
    /**
     * Views and the Friendly fields are all text, so a total must be parsed before any arithmetic;
     * nothing in this class converts one form into the other.
     */
    public String Views;//			浏览量
    public String FriendlyComments;//	友好化的评论量
    /**
     * Marks ID as the primary key, mapped to the column "ID" for afinal's SQLite storage; NewsId
     * is a separate field and plays no part in the key.
     */
    @Id(column = "ID")
    public String ID;//	标识
    public String NewsId;//	资讯ID
    public String Title;//	标题
    public String Author;//	作者
    public String CategoryId;//	栏目ID
    public String Editor;//	编辑
    public String Introduction;//	简介
    public String CoverImage;//	封面图片
    public String FriendlyFavorites;   // 收藏数
    public String type;//  类型
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getFriendlyFavorites() {
        return FriendlyFavorites;
    }
    public void setFriendlyFavorites(String friendlyFavorites) {
        FriendlyFavorites = friendlyFavorites;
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
    public void setID(String iD) {
        ID = iD;
    }
    public String getNewsId() {
        return NewsId;
    }
    public void setNewsId(String newsId) {
        NewsId = newsId;
    }
    public String getTitle() {
        return Title;
    }
    public void setTitle(String title) {
        Title = title;
    }
    public String getAuthor() {
        return Author;
    }
    public void setAuthor(String author) {
        Author = author;
    }
    public String getEditor() {
        return Editor;
    }
    public void setEditor(String editor) {
        Editor = editor;
    }
    public String getIntroduction() {
        return Introduction;
    }
    public void setIntroduction(String introduction) {
        Introduction = introduction;
    }
    public String getCoverImage() {
        return CoverImage;
    }
    public void setCoverImage(String coverImage) {
        CoverImage = coverImage;
    }
    /**
     * Content is declared further down, after several accessors; field position in the source has
     * no effect on these methods.
     */
    public String getContent() {
        return Content;
    }
    public void setContent(String content) {
        Content = content;
    }
    public String getViews() {
        return Views;
    }
    public void setViews(String views) {
        Views = views;
    }
    public String getFriendlyComments() {
        return FriendlyComments;
    }
    public void setFriendlyComments(String friendlyComments) {
        FriendlyComments = friendlyComments;
    }
    public String Content;//	内容
    public String getCategoryId() {
        return CategoryId;
    }
    public void setCategoryId(String categoryId) {
        CategoryId = categoryId;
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
    public String getIsTop() {
        return IsTop;
    }
    public void setIsTop(String isTop) {
        IsTop = isTop;
    }
    public String getIsTopDesc() {
        return IsTopDesc;
    }
    public void setIsTopDesc(String isTopDesc) {
        IsTopDesc = isTopDesc;
    }
    public String getCategoryName() {
        return CategoryName;
    }
    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }
    public String getTimeCreated() {
        return TimeCreated;
    }
    public void setTimeCreated(String timeCreated) {
        TimeCreated = timeCreated;
    }
    public String getTimeUpdated() {
        return TimeUpdated;
    }
    public void setTimeUpdated(String timeUpdated) {
        TimeUpdated = timeUpdated;
    }
    public String getIsRemoved() {
        return IsRemoved;
    }
    public void setIsRemoved(String isRemoved) {
        IsRemoved = isRemoved;
    }
    public String getFirstShowApp() {
        return FirstShowApp;
    }
    public void setFirstShowApp(String firstShowApp) {
        FirstShowApp = firstShowApp;
    }
    public String getSecondShowApp() {
        return SecondShowApp;
    }
    public void setSecondShowApp(String secondShowApp) {
        SecondShowApp = secondShowApp;
    }
    public String getRecommendFirstTime() {
        return RecommendFirstTime;
    }
    public void setRecommendFirstTime(String recommendFirstTime) {
        RecommendFirstTime = recommendFirstTime;
    }
    public String getRecommendSecondTime() {
        return RecommendSecondTime;
    }
    public void setRecommendSecondTime(String recommendSecondTime) {
        RecommendSecondTime = recommendSecondTime;
    }
    public String getFriendlyTimeCreated() {
        return FriendlyTimeCreated;
    }
    public void setFriendlyTimeCreated(String friendlyTimeCreated) {
        FriendlyTimeCreated = friendlyTimeCreated;
    }
    /**
     * Each flag here is kept apart from its Desc text, and setting IsInDoorPage or IsTop does not
     * update the matching Desc field, so both must be set together to stay consistent.
     */
    public String IsInDoorPage;//	是否首页推荐
    public String IsInDoorPageDesc;//	是否首页推荐（描述）
    public String IsTop;//	是否置顶
    public String IsTopDesc;//	是否置顶（描述）
    public String CategoryName;//	栏目名称
    /**
     * Raw creation time; FriendlyTimeCreated below is a separate display string, and nothing here
     * derives one from the other.
     */
    public String TimeCreated;//	添加时间
    public String TimeUpdated;//	最后修改时间
    public String IsRemoved;//	是否移除
    /**
     * FirstShowApp goes with RecommendFirstTime and SecondShowApp with RecommendSecondTime, but
     * they are independent fields and no link between them is enforced.
     */
    public String FirstShowApp;//	移动医院端首页显示
    public String SecondShowApp;//	移动健康端推荐显示
    public String RecommendFirstTime;//	移动医院端推荐时间
    public String RecommendSecondTime;//	移动健康端推荐时间
    public String FriendlyTimeCreated;//	友好化的时间

}
