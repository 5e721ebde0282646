/*
 * Carries one news item: its text and cover image, category data, creation and recommendation
 * times, counters, and a type string. Every value is a String, including flags and counts, so
 * callers compare text such as "true" or "0" rather than booleans or numbers. The ID field carries
 * afinal's @Id annotation naming column "ID", which makes it the key when the class is stored
 * through that library's SQLite support.
 */
package com.quasaria.eggplant.my.entity;

import net.tsz.afinal.annotation.sqlite.Id;

public class CollectNews {

    /**
     * Returns type, a field that has no counterpart in the sample below.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * FriendlyFavorites : 1
     * IsFavorite : true
     * Author :
     * Content :
     * CategoryId : a774875d-8145-470a-8aa0-1a6e64d8bca6
     * IsInDoorPage : true
     * IsInDoorPageDesc : true
     * FirstShowApp : false
     * SecondShowApp : false
     * IsTop : true
     * IsTopDesc : true
     * CategoryName : AShareNew限售股
     * FriendlyTimeCreated : 2016年02月02日
     * TimeCreated : 2016-02-02 09:29:18
     * TimeUpdated : 1970-01-01 00:00:00
     * EntityState : 2
     * Editor :
     * Title : 任性，兴业银行升水底部A股限售股，升水水平基本超越大部分互认基金
     * ID : 7dbf55bb-e8cd-47d7-8a44-48977dae86ef
     * NewsId : 7dbf55bb-e8cd-47d7-8a44-48977dae86ef
     * RecommendFirstTime : 1970-01-01 00:00:00
     * RecommendSecondTime : 1970-01-01 00:00:00
     * IsRemoved : 0
     * CoverImage :
     * Views : 0
     * FriendlyComments : 0
     * Comments : 0
     */
    public String type;
    /**
     * The sample shows FriendlyFavorites and IsFavorite as 1 and true, but both are kept as text.
     */
    public String FriendlyFavorites;
    public String IsFavorite;
    public String Author;
    public String Content;
    public String CategoryId;
    public String IsInDoorPage;
    public String IsInDoorPageDesc;
    public String FirstShowApp;
    public String SecondShowApp;
    public String IsTop;
    public String IsTopDesc;
    public String CategoryName;
    /**
     * FriendlyTimeCreated holds a ready-made display date. TimeCreated holds a date and time in
     * year-month-day hour:minute:second form, as in the sample.
     */
    public String FriendlyTimeCreated;
    public String TimeCreated;
    public String TimeUpdated;
    /**
     * The sample also has EntityState and Comments keys, which have no field in this class.
     */
    public String IsRemoved;
    public String Editor;
    public String Title;
    /**
     * Key column for afinal's mapping, so each stored item needs its own value. In the sample, ID
     * and NewsId carry the same value.
     */
    @Id(column = "ID")
    public String ID;
    public String NewsId;
    public String RecommendFirstTime;
    public String RecommendSecondTime;
    public String CoverImage;
    public String Views;
    public String FriendlyComments;
    /**
     * Introduction is not in the sample above but still has a field and accessors.
     */
    public String Introduction;


    public String getFriendlyFavorites() {
        return FriendlyFavorites;
    }

    /**
     * Each setter here names its parameter exactly like the field, so the this. prefix is
     * required. Without it, the parameter would be assigned to itself and the field would stay
     * unchanged.
     */
    public void setFriendlyFavorites(String FriendlyFavorites) {
        this.FriendlyFavorites = FriendlyFavorites;
    }

    public String getIsFavorite() {
        return IsFavorite;
    }

    public void setIsFavorite(String IsFavorite) {
        this.IsFavorite = IsFavorite;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }
    public String getNewsId() {
        return NewsId;
    }

    public void setNewsId(String NewsId) {
        this.NewsId = NewsId;
    }
    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }
    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String Author) {
        this.Author = Author;
    }
    public String getEditor() {
        return Editor;
    }

    public void setEditor(String Editor) {
        this.Editor = Editor;
    }

    public String getIntroduction() {
        return Introduction;
    }
    public void setIntroduction(String Introduction) {
        this.Introduction = Introduction;
    }
    public String getCoverImage() {
        return CoverImage;
    }

    public void setCoverImage(String CoverImage) {
        this.CoverImage = CoverImage;
    }
    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    /**
     * Views and FriendlyComments are counts kept as text, for example "0" in the sample, so they
     * must be parsed before any arithmetic.
     */
    public String getViews() {
        return Views;
    }

    public void setViews(String Views) {
        this.Views = Views;
    }
    public String getFriendlyComments() {
        return FriendlyComments;
    }

    public void setFriendlyComments(String FriendlyComments) {
        this.FriendlyComments = FriendlyComments;
    }
    public String getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(String CategoryId) {
        this.CategoryId = CategoryId;
    }
    public String getIsInDoorPage() {
        return IsInDoorPage;
    }

    public void setIsInDoorPage(String IsInDoorPage) {
        this.IsInDoorPage = IsInDoorPage;
    }

    public String getIsInDoorPageDesc() {
        return IsInDoorPageDesc;
    }

    public void setIsInDoorPageDesc(String IsInDoorPageDesc) {
        this.IsInDoorPageDesc = IsInDoorPageDesc;
    }
    /**
     * IsTop and IsTopDesc both read true in the sample, but they are separate strings, and setting
     * one does not change the other.
     */
    public String getIsTop() {
        return IsTop;
    }

    public void setIsTop(String IsTop) {
        this.IsTop = IsTop;
    }

    public String getIsTopDesc() {
        return IsTopDesc;
    }

    public void setIsTopDesc(String IsTopDesc) {
        this.IsTopDesc = IsTopDesc;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String CategoryName) {
        this.CategoryName = CategoryName;
    }

    public String getTimeCreated() {
        return TimeCreated;
    }

    public void setTimeCreated(String TimeCreated) {
        this.TimeCreated = TimeCreated;
    }

    public String getTimeUpdated() {
        return TimeUpdated;
    }

    public void setTimeUpdated(String TimeUpdated) {
        this.TimeUpdated = TimeUpdated;
    }

    /**
     * IsRemoved is "0" in the sample and is compared as a string.
     */
    public String getIsRemoved() {
        return IsRemoved;
    }

    public void setIsRemoved(String IsRemoved) {
        this.IsRemoved = IsRemoved;
    }

    public String getFirstShowApp() {
        return FirstShowApp;
    }

    public void setFirstShowApp(String FirstShowApp) {
        this.FirstShowApp = FirstShowApp;
    }

    public String getSecondShowApp() {
        return SecondShowApp;
    }

    public void setSecondShowApp(String SecondShowApp) {
        this.SecondShowApp = SecondShowApp;
    }

    /**
     * RecommendFirstTime and RecommendSecondTime use the same date-time text form as TimeCreated.
     */
    public String getRecommendFirstTime() {
        return RecommendFirstTime;
    }

    public void setRecommendFirstTime(String RecommendFirstTime) {
        this.RecommendFirstTime = RecommendFirstTime;
    }

    public String getRecommendSecondTime() {
        return RecommendSecondTime;
    }

    public void setRecommendSecondTime(String RecommendSecondTime) {
        this.RecommendSecondTime = RecommendSecondTime;
    }

    /**
     * FriendlyTimeCreated is kept apart from TimeCreated, so updating one leaves the other as it
     * was.
     */
    public String getFriendlyTimeCreated() {
        return FriendlyTimeCreated;
    }

    public void setFriendlyTimeCreated(String FriendlyTimeCreated) {
        this.FriendlyTimeCreated = FriendlyTimeCreated;
    }
}
