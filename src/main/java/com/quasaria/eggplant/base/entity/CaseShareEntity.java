/*
 * Holds one shared case record: hospital, case id, title, patient age and gender, description,
 * content, openness, author details, timestamps, comment and favorite counts, flags, and lists of
 * attachments and disease types. Nearly every field is public and also has a getter and setter, so
 * callers may use either. Counts and flags are all strings and must be parsed before any
 * arithmetic. Id carries afinal's @Id annotation for the "Id" column, which makes it the key when
 * the object is stored through afinal. Being Serializable, the object can travel as an Intent or
 * Bundle extra, but only if the list element types are serializable too.
 */
package com.quasaria.eggplant.base.entity;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Id;

public class CaseShareEntity implements Serializable {

    /**
     * A free string; nothing in this class checks or limits its values.
     */
    public String type;
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
   /**
    * Public like the other fields, so the accessors below are optional.
    */
   public String HospitalName;

    public String getHospitalName() {
        return HospitalName;
    }

    public void setHospitalName(String hospitalName) {
        HospitalName = hospitalName;
    }

    /**
     * The key column is named "Id" here, while NewsEntity uses "ID". Code that queries by column
     * name has to use each class's spelling.
     */
    @Id(column = "Id")
    public String Id;
    public String HospitalCode;
    public String CaseId;
    public String Title;
    public String PatientAge;
    public String PatientGender;
    public String Description;
    public String CaseShareContent;
    public String OpennessDegree;
    public String AuthorCode;
    public String AuthorName;
    public String AuthorHeadImageUrl;
    public String AddDateTime;
    public String FriendlyDateTime;
    /**
     * Counts are kept as text: "12" must be parsed before it can be incremented, and a null count
     * means the value was never set.
     */
    public String CommentCount;
    public String FavoriteCount;
    /**
     * The string flags IsFavorite, IsMine and AuthenticationState are compared as text; no boolean
     * conversion happens here.
     */
    public String IsFavorite;
    public String IsMine;
    public String AuthenticationState;

    public String getNewFavoriteCount() {
        return NewFavoriteCount;
    }

    public void setNewFavoriteCount(String newFavoriteCount) {
        NewFavoriteCount = newFavoriteCount;
    }

    /**
     * Held separately from FavoriteCount; nothing in this class keeps the two in step.
     */
    public String NewFavoriteCount;
    /**
     * The two integral flags are primitive booleans, so they read false until set.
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
     * Both lists stay null until they are assigned; callers must check for null before iterating.
     */
    public List<APICommonCaseShareAttachment> AttachmentList;

    public List<APICommonCaseShareDiseaseType> DiseaseTypeList;
    /**
     * Private, unlike the other fields, so it is reachable only through getStatue and setStatue.
     * An int that is never set reads 0.
     */
    private int statue;
    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getHospitalCode() {
        return HospitalCode;
    }

    public void setHospitalCode(String HospitalCode) {
        this.HospitalCode = HospitalCode;
    }

    public String getCaseId() {
        return CaseId;
    }

    public void setCaseId(String CaseId) {
        this.CaseId = CaseId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getPatientAge() {
        return PatientAge;
    }

    public void setPatientAge(String PatientAge) {
        this.PatientAge = PatientAge;
    }

    public String getPatientGender() {
        return PatientGender;
    }

    public void setPatientGender(String PatientGender) {
        this.PatientGender = PatientGender;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public String getCaseShareContent() {
        return CaseShareContent;
    }

    public void setCaseShareContent(String CaseShareContent) {
        this.CaseShareContent = CaseShareContent;
    }

    public List<APICommonCaseShareAttachment> getAttachmentList() {
        return AttachmentList;
    }

    public void setAttachmentList(List<APICommonCaseShareAttachment> AttachmentList) {
        this.AttachmentList = AttachmentList;
    }

    public String getOpennessDegree() {
        return OpennessDegree;
    }

    public void setOpennessDegree(String OpennessDegree) {
        this.OpennessDegree = OpennessDegree;
    }

    public String getAuthorCode() {
        return AuthorCode;
    }

    public void setAuthorCode(String AuthorCode) {
        this.AuthorCode = AuthorCode;
    }

    public String getAuthorName() {
        return AuthorName;
    }

    public void setAuthorName(String AuthorName) {
        this.AuthorName = AuthorName;
    }

    public String getAuthorHeadImageUrl() {
        return AuthorHeadImageUrl;
    }

    public void setAuthorHeadImageUrl(String AuthorHeadImageUrl) {
        this.AuthorHeadImageUrl = AuthorHeadImageUrl;
    }

    public String getAddDateTime() {
        return AddDateTime;
    }

    public void setAddDateTime(String AddDateTime) {
        this.AddDateTime = AddDateTime;
    }

    public String getFriendlyDateTime() {
        return FriendlyDateTime;
    }

    public void setFriendlyDateTime(String FriendlyDateTime) {
        this.FriendlyDateTime = FriendlyDateTime;
    }

    public String getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(String CommentCount) {
        this.CommentCount = CommentCount;
    }

    public String getFavoriteCount() {
        return FavoriteCount;
    }

    public void setFavoriteCount(String FavoriteCount) {
        this.FavoriteCount = FavoriteCount;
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

    public void setIsMine(String IsMine) {
        this.IsMine = IsMine;
    }

    public String getAuthenticationState() {
        return AuthenticationState;
    }

    public void setAuthenticationState(String AuthenticationState) {
        this.AuthenticationState = AuthenticationState;
    }
    public List<APICommonCaseShareDiseaseType> getDiseaseTypeList() {
        return DiseaseTypeList;
    }

    public void setDiseaseTypeList(List<APICommonCaseShareDiseaseType> DiseaseTypeList) {
        this.DiseaseTypeList = DiseaseTypeList;
    }

    public int getStatue() {
        return statue;
    }

    public void setStatue(int statue) {
        this.statue = statue;
    }


}
