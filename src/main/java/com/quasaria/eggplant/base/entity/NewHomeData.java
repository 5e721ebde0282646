/*
 * Groups case share, news and video lists with a favorite count, two integral flags and a set of
 * home-page placement fields. All placement values are kept as strings, so flags such as IsTop are
 * compared as text like "0". Unlike CaseShareEntity and NewsEntity, no field carries an @Id
 * annotation. Being Serializable lets the whole group travel as one extra, provided the element
 * types of the three lists are serializable too.
 */
package com.quasaria.eggplant.base.entity;

import java.io.Serializable;
import java.util.List;

public class NewHomeData implements Serializable {
    /**
     * The lists stay null until assigned, so each one needs a null check before use.
     */
    public List<CaseShareEntity> CaseShareList;
    public List<NewsEntity> NewsList;
    public List<VideoEntity> VideoList;
    /**
     * Private, so it can be reached only through getTypeID and setTypeID.
     */
    private String typeID;
    public String getTypeID() {
        return typeID;
    }

    public void setTypeID(String typeID) {
        this.typeID = typeID;
    }
    /**
     * Kept apart from the per-case NewFavoriteCount in each CaseShareEntity; nothing here copies
     * one into the other.
     */
    public String NewFavoriteCount;

    public String getNewFavoriteCount() {
        return NewFavoriteCount;
    }

    public void setNewFavoriteCount(String newFavoriteCount) {
        NewFavoriteCount = newFavoriteCount;
    }

    /**
     * Primitive booleans that read false until set.
     */
    public boolean PlusIntegralState;

    public boolean isPlusIntegralState() {
        return PlusIntegralState;
    }

    public void setPlusIntegralState(boolean plusIntegralState) {
        PlusIntegralState = plusIntegralState;
    }

    public boolean BAPlusIntegralState;

    public boolean isBAPlusIntegralState() {
        return BAPlusIntegralState;
    }

    public void setBAPlusIntegralState(boolean BAPlusIntegralStatep) {
        this.BAPlusIntegralState = BAPlusIntegralStatep;
    }

    /**
     * IsInDoorPage : 0
     * IsInDoorPageDesc : 是否在首页
     * IsTop : 0
     * IsTopDesc : 是否被置顶
     * TimeUpdated : 更新的时间
     * IsRemoved : 是否被删除
     * FirstShowApp : 0
     * SecondShowApp : 0
     * RecommendFirstTime : 首次推荐的时间
     * RecommendSecondTime : 再次推荐的时间
     */

    public String IsInDoorPage;
    /**
     * Flag fields such as IsTop and IsRemoved are strings, so a test for "1" is a text comparison,
     * and null means the value is absent.
     */
    public String IsInDoorPageDesc;
    public String IsTop;
    public String IsTopDesc;
    public String TimeUpdated;
    public String IsRemoved;
    public String FirstShowApp;
    public String SecondShowApp;
    /**
     * The two recommend times are stored as given, with no parsing or ordering check.
     */
    public String RecommendFirstTime;
    public String RecommendSecondTime;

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

    public String getTimeUpdated() {
        return TimeUpdated;
    }

    public void setTimeUpdated(String TimeUpdated) {
        this.TimeUpdated = TimeUpdated;
    }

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
}
