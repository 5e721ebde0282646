/*
 * Holds one shared case as public String fields, each with a getter and setter, plus a toString
 * that prints them all. The Id field is annotated as afinal's primary key, so instances can be
 * saved to and read from SQLite through that library, while caseTypeid is an extra field carried
 * alongside the case data. Nothing is computed or validated: every method returns a field, assigns
 * one, or concatenates the current values.
 */
package com.quasaria.eggplant.cottoms.fragment.entity;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 *
 *         病例分享数据
 */
public class CaseList {
    /**
     * Lowercase and declared first, yet toString prints it last.
     */
    public String caseTypeid;

    public String getCaseTypeid() {
        return caseTypeid;
    }

    public void setCaseTypeid(String caseTypeid) {
        this.caseTypeid = caseTypeid;
    }

    /**
     * Declares Id as the primary key, mapped to the column "Id" in afinal's SQLite table for this
     * class, so lookups and updates through that library key on this value.
     */
    @Id(column = "Id")
        public String Id;

    /**
     * Builds a one-line dump of every field in a fixed order, wrapping each value in single
     * quotes; a null field is concatenated as the text null. For example, an object with only Id
     * "7" and Title "Knee" set prints CaseList{Id='7', HospitalCode='null', HospitalName='null',
     * CaseId='null', Title='Knee', and so on, ending with caseTypeid='null'}. A field added to the
     * class must also be added here or it will not appear.
     */
    @Override
    public String toString() {
        return "CaseList{" +
                "Id='" + Id + '\'' +
                ", HospitalCode='" + HospitalCode + '\'' +
                ", HospitalName='" + HospitalName + '\'' +
                ", CaseId='" + CaseId + '\'' +
                ", Title='" + Title + '\'' +
                ", PatientAge='" + PatientAge + '\'' +
                ", PatientGender='" + PatientGender + '\'' +
                ", Description='" + Description + '\'' +
                ", CaseShareContent='" + CaseShareContent + '\'' +
                ", OpennessDegree='" + OpennessDegree + '\'' +
                ", AuthorCode='" + AuthorCode + '\'' +
                ", AuthorName='" + AuthorName + '\'' +
                ", AuthorHeadImageUrl='" + AuthorHeadImageUrl + '\'' +
                ", AddDateTime='" + AddDateTime + '\'' +
                ", FriendlyDateTime='" + FriendlyDateTime + '\'' +
                ", CommentCount='" + CommentCount + '\'' +
                ", FavoriteCount='" + FavoriteCount + '\'' +
                ", IsFavorite='" + IsFavorite + '\'' +
                ", IsMine='" + IsMine + '\'' +
                ", AuthenticationState='" + AuthenticationState + '\'' +
                ", caseTypeid='" + caseTypeid + '\'' +
                '}';
    }
        /**
         * Every value, including counts and flags, is a String, and no method here tells empty
         * apart from null or normalises either.
         */
        public String     HospitalCode;
        public String         HospitalName;
        public String    CaseId;
        public String     Title;
        public String    PatientAge;
        public String             PatientGender;
        public String     Description;
        public String        CaseShareContent;
        public String      OpennessDegree;
        public String AuthorCode;
        public String                   AuthorName;
        public String                   AuthorHeadImageUrl;
        public String                 AddDateTime;
        public String         FriendlyDateTime;
        public String              CommentCount;
        public String             FavoriteCount;
        /**
         * IsFavorite and IsMine are text flags here, unlike the int IsMine in CottomTtile, so
         * comparison code cannot be shared between the two classes unchanged.
         */
        public String      IsFavorite;
        public String     IsMine;
        public String   AuthenticationState;

    /**
     * Each accessor below reads or writes the field of the same name with no checks, so null or
     * empty input is stored as given.
     */
    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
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

    public String getPatientAge() {
        return PatientAge;
    }

    public void setPatientAge(String patientAge) {
        PatientAge = patientAge;
    }

    public String getPatientGender() {
        return PatientGender;
    }

    public void setPatientGender(String patientGender) {
        PatientGender = patientGender;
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

    public String getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(String commentCount) {
        CommentCount = commentCount;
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

    public String getIsFavorite() {
        return IsFavorite;
    }

    public void setIsFavorite(String isFavorite) {
        IsFavorite = isFavorite;
    }

    public String getIsMine() {
        return IsMine;
    }

    public void setIsMine(String isMine) {
        IsMine = isMine;
    }

    public String getAuthenticationState() {
        return AuthenticationState;
    }

    public void setAuthenticationState(String authenticationState) {
        AuthenticationState = authenticationState;
    }

}
