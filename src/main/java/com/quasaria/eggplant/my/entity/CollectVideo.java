/*
 * Carries one video item with its identifiers, descriptive text, media links, counters, category,
 * creation times and a type. As in CollectNews, every value is a String with a getter and a
 * setter. ID is the column annotated with afinal's @Id, so it serves as the key when the class is
 * stored through that library.
 */
package com.quasaria.eggplant.my.entity;

import net.tsz.afinal.annotation.sqlite.Id;

public class CollectVideo {


    /**
     * ID : 3454ab2b-f505-45a1-ada0-8aa0aacfe48f
     * VideoId : 6edc5095-a72b-4bc1-bf79-a188af8b7375
     * Editor : test
     * TimeSpan : 00:00:00
     * Description :
     * CategoryId : 403221a0-7ce4-402d-85d2-f16ab68f671a
     * CategoryName : 股票
     * FriendlyTimeCreated : 21分钟前
     * TimeCreated : 2016-06-17 09:09:02
     * Views : 0
     * FriendlyViews : 0
     * Comments : 0
     * FriendlyComments : 0
     * Favorites : 1
     * FriendlyFavorites : 1
     * IsFavorite : true
     * Type : 3
     */

    @Id(column = "ID")
    public String ID;
    /**
     * VideoId is separate from ID, and in the sample the two hold different values, so they are
     * not interchangeable.
     */
    public String VideoId;
    public String Title;
    public String Author;
    public String Editor;
    public String VideoUrl;
    public String CoverImage;
    /**
     * TimeSpan is kept as text in the colon-separated form seen in the sample.
     */
    public String TimeSpan;
    public String Description;
    /**
     * Each counter comes as a raw value and a Friendly display value, for example Views and
     * FriendlyViews, both "0" in the sample. The two are stored independently.
     */
    public String Views;
    public String FriendlyViews;
    public String Comments;
    public String FriendlyComments;
    public String Favorites;
    public String FriendlyFavorites;
    /**
     * IsFavorite reads true in the sample but is kept as text.
     */
    public String IsFavorite;
    public String CategoryId;
    public String CategoryName;
    public String TimeCreated;
    public String FriendlyTimeCreated;
    /**
     * Type is 3 in the sample. It is held as text, and no constants for its values are defined
     * here.
     */
    public String Type;

    public String getID() {
        return ID;
    }

    /**
     * Setters reuse the field name for their parameter, so this. is required to reach the field.
     */
    public void setID(String ID) {
        this.ID = ID;
    }

    public String getVideoId() {
        return VideoId;
    }

    public void setVideoId(String VideoId) {
        this.VideoId = VideoId;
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

    /**
     * VideoUrl and CoverImage have no entry in the sample above.
     */
    public String getVideoUrl() {
        return VideoUrl;
    }

    public void setVideoUrl(String VideoUrl) {
        this.VideoUrl = VideoUrl;
    }

    public String getCoverImage() {
        return CoverImage;
    }

    public void setCoverImage(String CoverImage) {
        this.CoverImage = CoverImage;
    }

    public String getTimeSpan() {
        return TimeSpan;
    }

    public void setTimeSpan(String TimeSpan) {
        this.TimeSpan = TimeSpan;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public String getViews() {
        return Views;
    }

    public void setViews(String Views) {
        this.Views = Views;
    }

    public String getFriendlyViews() {
        return FriendlyViews;
    }

    public void setFriendlyViews(String FriendlyViews) {
        this.FriendlyViews = FriendlyViews;
    }

    public String getComments() {
        return Comments;
    }

    public void setComments(String Comments) {
        this.Comments = Comments;
    }

    /**
     * FriendlyComments and Comments are separate strings, so keep both in step when changing one.
     */
    public String getFriendlyComments() {
        return FriendlyComments;
    }

    public void setFriendlyComments(String FriendlyComments) {
        this.FriendlyComments = FriendlyComments;
    }

    public String getFavorites() {
        return Favorites;
    }

    public void setFavorites(String Favorites) {
        this.Favorites = Favorites;
    }

    public String getFriendlyFavorites() {
        return FriendlyFavorites;
    }

    public void setFriendlyFavorites(String FriendlyFavorites) {
        this.FriendlyFavorites = FriendlyFavorites;
    }

    public String getIsFavorite() {
        return IsFavorite;
    }

    public void setIsFavorite(String IsFavorite) {
        this.IsFavorite = IsFavorite;
    }

    public String getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(String CategoryId) {
        this.CategoryId = CategoryId;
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

    /**
     * FriendlyTimeCreated is a display string, such as a relative age in the sample, and sits next
     * to the exact TimeCreated text.
     */
    public String getFriendlyTimeCreated() {
        return FriendlyTimeCreated;
    }

    public void setFriendlyTimeCreated(String FriendlyTimeCreated) {
        this.FriendlyTimeCreated = FriendlyTimeCreated;
    }

    public String getType() {
        return Type;
    }

    /**
     * Stores the given text without any validation.
     */
    public void setType(String Type) {
        this.Type = Type;
    }

}
