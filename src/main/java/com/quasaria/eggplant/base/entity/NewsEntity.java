/*
 * Holds one news item: ids, title, author, editor, cover image, introduction, content, view,
 * comment and favorite figures, category and creation time. Each counter and the creation time
 * come in two forms, raw and Friendly, kept as separate strings; this class does no conversion
 * between them. ID carries afinal's @Id annotation, which makes it the stored key, while NewsId is
 * an ordinary field. Being Serializable lets an item be passed as an Intent or Bundle extra.
 */
package com.quasaria.eggplant.base.entity;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

public class NewsEntity implements Serializable {
    /**
     * Key column "ID", spelled differently from CaseShareEntity's "Id".
     */
    @Id(column = "ID")
    public String ID;
    /**
     * Not the key; nothing here ties it to ID.
     */
    public String NewsId;
    public String Title;
    public String Author;
    public String Editor;
    public String CoverImage;
    public String Introduction;
    public String Content;
    /**
     * Views, Comments and Favorites are text, so they must be parsed before any counting.
     */
    public String Views;
    /**
     * Set on its own; updating Views does not change this display value.
     */
    public String FriendlyViews;
    public String Comments;
    public String FriendlyComments;
    public String Favorites;
    public String FriendlyFavorites;
    public String CategoryId;
    public String CategoryName;
    /**
     * TimeCreated and FriendlyTimeCreated are set independently, so the two can disagree if only
     * one is updated.
     */
    public String TimeCreated;
    public String FriendlyTimeCreated;
    /**
     * A string flag compared as text.
     */
    public String IsFavorite;
    /**
     * A free string with no values enforced here.
     */
    public String type;
    /**
     * Private and reachable only through getStatue and setStatue; it reads 0 until set.
     */
    private int statue;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getCoverImage() {
        return CoverImage;
    }

    public void setCoverImage(String coverImage) {
        CoverImage = coverImage;
    }

    public String getIntroduction() {
        return Introduction;
    }

    public void setIntroduction(String introduction) {
        Introduction = introduction;
    }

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

    public String getFriendlyViews() {
        return FriendlyViews;
    }

    public void setFriendlyViews(String friendlyViews) {
        FriendlyViews = friendlyViews;
    }

    public String getComments() {
        return Comments;
    }

    public void setComments(String comments) {
        Comments = comments;
    }

    public String getFriendlyComments() {
        return FriendlyComments;
    }

    public void setFriendlyComments(String friendlyComments) {
        FriendlyComments = friendlyComments;
    }

    public String getFavorites() {
        return Favorites;
    }

    public void setFavorites(String favorites) {
        Favorites = favorites;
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

    public String getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(String categoryId) {
        CategoryId = categoryId;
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

    public String getFriendlyTimeCreated() {
        return FriendlyTimeCreated;
    }

    public void setFriendlyTimeCreated(String friendlyTimeCreated) {
        FriendlyTimeCreated = friendlyTimeCreated;
    }

    public int getStatue() {
        return statue;
    }

    public void setStatue(int statue) {
        this.statue = statue;
    }
}
