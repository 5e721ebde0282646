/*
 * Holds one patient case record together with its related lists and the paging and error fields of
 * a result, as plain public fields. Each getter and setter pair reads or assigns the same field
 * with no checks, so direct field access and the accessors always agree. The collections reuse
 * CommonCasList for bookings, charges, other visits, cases, case items, doctor-patient relations
 * and interviews, and use CommonImage for photos, so one flat row type stands for several record
 * kinds. There is no explicit serialVersionUID, so Java derives one from the class shape; adding,
 * removing or retyping a field makes previously serialized copies fail to deserialize.
 */
package com.quasaria.eggplant.patient.entity;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Id;

public class CaseCommonCase implements Serializable {
    /**
     * 病历编码
     */
    public String CaseCode;
    /**
     * 病例类型
     */
    public String CaseType;

    /**
     * 主诉
     */
    public String MainSuit;


    /**
     * 现病史
     */
    public String MedicalHistory;


    /**
     * 既往史
     */
    public String PastHistory;


    /**
     * 预约记录
     */
    public List<CommonCasList> bookingList;


    /**
     * 照片
     */
    public List<CommonImage> imageList;
    /**
     * PatientCode and PatientName sit beside the case fields, and nothing here links them to the
     * patient codes inside the nested lists, so keeping them consistent rests with whoever fills
     * the object.
     */
    public String PatientCode;
    public String PatientName;

    /**
     * 应收
     */
    public String ZongPrice;

    public String Tel;

    /**
     * 收费记录
     */
    public List<CommonCasList> costList;
    /**
     * 其他就诊情况
     */
    public List<CommonCasList> patlogList;

    /**
     * caseList has no Javadoc and, like every list here, stays null until it is assigned, so
     * callers iterating it must handle the unfilled case.
     */
    public List<CommonCasList> caseList;
    //分页
    public String CurrentPage;
    /**
     * Paging values are kept as strings, not numbers, so a check such as whether CurrentPage has
     * reached TotalPages needs parsing first, and an empty or non-numeric value makes
     * Integer.parseInt throw NumberFormatException.
     */
    public String TotalPages;
    public String TotalItems;
    public String ItemsPerPage;
    /**
     * ErrorCode and ErrorMessage live on the same object as the data, so one instance can carry
     * both an error and partly filled fields; nothing here decides which one takes precedence.
     */
    public String ErrorCode;
    public String ErrorMessage;
    /**
     * Image is a single string kept apart from imageList, and neither is derived from the other.
     */
    public String Image;
    /**
     * 出生年份
     */
    public String BirthDate;

    /**
     * Sex is free text, and no set of allowed values is enforced here.
     */
    public String Sex;
    /**
     * 预约日期
     */
    public List<String> BookDate;
    /**
     * 医患
     */
    public List<CommonCasList> doctorPatientRelationList;
    /**
     *      Interviewlist       面诊
     */
    public List<CommonCasList> interviewlist;

    @Id(column = "Id")
    public String Id;
    /**
     * cliddata is carried as an opaque string, reached directly or through getCliddata and
     * setCliddata.
     */
    public String cliddata;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through the returned list show
     * up in this object.
     */
    public List<CommonCasList> getCaseList() {
        return caseList;
    }

    /**
     * Keeps the caller's reference, so later changes the caller makes to that list are seen here
     * too; passing null clears the field.
     */
    public void setCaseList(List<CommonCasList> caseList) {
        this.caseList = caseList;
    }

    /**
     * The paging accessors only pass strings through, and parsing and range checks are left to the
     * caller.
     */
    public String getCurrentPage() {
        return CurrentPage;
    }

    public void setCurrentPage(String currentPage) {
        CurrentPage = currentPage;
    }

    public String getTotalPages() {
        return TotalPages;
    }

    public void setTotalPages(String totalPages) {
        TotalPages = totalPages;
    }

    public String getTotalItems() {
        return TotalItems;
    }

    public void setTotalItems(String totalItems) {
        TotalItems = totalItems;
    }

    public String getItemsPerPage() {
        return ItemsPerPage;
    }

    public void setItemsPerPage(String itemsPerPage) {
        ItemsPerPage = itemsPerPage;
    }

    public String getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(String errorCode) {
        ErrorCode = errorCode;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public List<CommonCasList> getInterviewlist() {
        return interviewlist;
    }

    public void setInterviewlist(List<CommonCasList> interviewlist) {
        this.interviewlist = interviewlist;
    }

    public String getCaseCode() {
        return CaseCode;
    }

    public void setCaseCode(String caseCode) {
        CaseCode = caseCode;
    }

    public String getCaseType() {
        return CaseType;
    }

    public void setCaseType(String caseType) {
        CaseType = caseType;
    }

    public String getPatientCode() {
        return PatientCode;
    }

    public void setPatientCode(String patientCode) {
        PatientCode = patientCode;
    }

    public String getMainSuit() {
        return MainSuit;
    }

    public void setMainSuit(String mainSuit) {
        MainSuit = mainSuit;
    }

    public String getMedicalHistory() {
        return MedicalHistory;
    }

    public void setMedicalHistory(String medicalHistory) {
        MedicalHistory = medicalHistory;
    }

    public String getPastHistory() {
        return PastHistory;
    }

    public void setPastHistory(String pastHistory) {
        PastHistory = pastHistory;
    }

    /**
     * imageList is the only list here whose element type is neither CommonCasList nor String.
     */
    public List<CommonImage> getImageList() {
        return imageList;
    }

    public void setImageList(List<CommonImage> imageList) {
        this.imageList = imageList;
    }

    public List<CommonCasList> getCostList() {
        return costList;
    }

    public void setCostList(List<CommonCasList> costList) {
        this.costList = costList;
    }

    public List<CommonCasList> getPatlogList() {
        return patlogList;
    }

    public void setPatlogList(List<CommonCasList> patlogList) {
        this.patlogList = patlogList;
    }

    public String getBirthDate() {
        return BirthDate;
    }

    public void setBirthDate(String birthDate) {
        BirthDate = birthDate;
    }

    public String getZongPrice() {
        return ZongPrice;
    }

    public void setZongPrice(String zongPrice) {
        ZongPrice = zongPrice;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getPatientName() {
        return PatientName;
    }

    public void setPatientName(String patientName) {
        PatientName = patientName;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    /**
     * CaseItemList is declared between accessors but behaves like any other field; its rows are
     * CommonCasList, unlike the ToothPositionEntity rows in PatientDetailEntity.CaseItemList.
     */
    public List<CommonCasList> CaseItemList;

    public List<CommonCasList> getCaseItemList() {
        return CaseItemList;
    }

    public void setCaseItemList(List<CommonCasList> caseItemList) {
        CaseItemList = caseItemList;
    }

    /**
     * BookDate holds plain strings, and their date format is not checked here.
     */
    public List<String> getBookDate() {
        return BookDate;
    }

    public void setBookDate(List<String> bookDate) {
        BookDate = bookDate;
    }

    /**
     * The field shares its name with the doctorPatientRelationList class in this package but holds
     * CommonCasList rows, where Num and Enabled are strings rather than ints.
     */
    public List<CommonCasList> getDoctorPatientRelationList() {
        return doctorPatientRelationList;
    }

    public void setDoctorPatientRelationList(List<CommonCasList> doctorPatientRelationList) {
        this.doctorPatientRelationList = doctorPatientRelationList;
    }

    public List<CommonCasList> getBookingList() {
        return bookingList;
    }

    public void setBookingList(List<CommonCasList> bookingList) {
        this.bookingList = bookingList;
    }

    public String getCliddata() {
        return cliddata;
    }
    public void setCliddata(String cliddata) {
        this.cliddata = cliddata;
    }

}
