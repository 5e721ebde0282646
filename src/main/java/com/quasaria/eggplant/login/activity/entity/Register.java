/*
 * Carries a user's account and profile values in one Serializable object. These cover identity and
 * session values (UID, AccessToken, ExpiresIn, UserId), doctor and hospital details, points,
 * friend and favorite figures, a list of case shares, and an error code and message. Every field
 * is public and has a getter and setter that read or assign it directly, with no checks,
 * conversion or copying, so both ways of access see the same state. The id field is tagged as the
 * key column for afinal's SQLite mapping.
 */
package com.quasaria.eggplant.login.activity.entity;

import com.quasaria.eggplant.messageinfo.entity.APICommonFriendCaseShare;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * Because the class is Serializable, every field value must be serializable too. The elements put
 * in CaseShareList therefore need to implement Serializable, or writing the object fails. No
 * serialVersionUID is declared, so the runtime derives one from the class shape. Adding, removing
 * or retyping a field changes that value, and instances serialized earlier then fail to read.
 */
public class Register implements Serializable {

    /**
     * 获取项目表id
     */
    @Id(column = "id")
    public String id;
    /**
     * 病例分享的条数
     */
    public int CaseShareCount;
    /**
     * 我的分享
     */
    public List<APICommonFriendCaseShare> CaseShareList;
    /**
     * 错误码
     */
    public String ErrorCode;

    /**
     * 错误提示
     */
    public String ErrorMessage;

    /**
     * 返回的信息
     */
    public String Message;

    /**
     * uid
     */
    public String UID;
    /**
     * token
     */
    public String AccessToken;
    /**
     * Expires
     */
    public String ExpiresIn;
    /**
     * userID
     */
    public String UserId;

    /**
     * 返回的医生的ID
     */
    public String WorkerCode;
    /**
     * 返回的医生名称
     */
    public String WorkerName;
    /**
     * 返回的医院code
     */
    public String HospitalCode;
    /**
     * 返回的医院名称
     */
    public String HospitalName;
    /**
     * 返回的状态码
     */
    public int HospitalState;

    /**
     * 返回的头像url
     */
    public String HeadImageUrl;
    /**
     * 返回的背景图片的url
     */
    public String BackgroundImage;
    /**
     * 返回的状态
     */
    public String State;
    /**
     * 返回的电话
     */
    public String Tel;
    /**
     * 0是女1是男
     */
    public int Sex;
    /**
     * 返回的生日
     */
    public String BirthDate;
    /**
     * 返回的年龄
     */
    public String Age;
    /**
     * 返回的签到状态
     */
    public String PointSignState;
    /**
     * 返回的余额
     */
    public String PointBlance;
    /**
     * 返回的认证状态
     */
    public int AuthenticationState;

    /**
     * Being an int, this reads 0 when it was never set, which cannot be told apart from a real
     * count of zero.
     */
    public int NewFavoriteCount;
    /**
     * 返回的科室名称
     */
    public String DepartmentName;
    /**
     * 返回的职称名称
     */
    public String DoctorTitle;
    /**
     * 医生个性签名
     */
    public String DoctorSignature;

    public String Image;

    /**
     * Favorites and MyFriendCount are strings, not numbers. Callers doing arithmetic must parse
     * them and handle null, which is their value whenever they were never set.
     */
    public String Favorites;

    public String MyFriendCount;
    /**
     * 可能存医生名字
     */
    public String DoctorFriendName;
    /**
     * 可能会判断是否为好友
     */
    public String IsFriend;

    /**
     * 保存医院的名字
     */
    public String DictDetailName;
    /**
     * 保存医院的名字的id
     */
    public String DictDetailCode;


    public String getId() {
        return id;
    }

    /**
     * Stores the key as given, with no null or format check.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getAccessToken() {
        return AccessToken;
    }

    public void setAccessToken(String accessToken) {
        AccessToken = accessToken;
    }

    /**
     * Returns the expiry as the raw string, without converting it to a number or a date. Callers
     * must parse it and expect null if it was never set.
     */
    public String getExpiresIn() {
        return ExpiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        ExpiresIn = expiresIn;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getWorkerCode() {
        return WorkerCode;
    }

    public void setWorkerCode(String workerCode) {
        WorkerCode = workerCode;
    }

    public String getWorkerName() {
        return WorkerName;
    }

    public void setWorkerName(String workerName) {
        WorkerName = workerName;
    }

    public String getHospitalCode() {
        return HospitalCode;
    }

    public void setHospitalCode(String hospitalCode) {
        HospitalCode = hospitalCode;
    }

    public String getHeadImageUrl() {
        return HeadImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        HeadImageUrl = headImageUrl;
    }

    public String getBackgroundImage() {
        return BackgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        BackgroundImage = backgroundImage;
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

    public String getTel() {
        return Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    /**
     * By the field's rule, 0 is female and 1 is male. Since an int starts at 0, an instance whose
     * Sex was never set reports female; for example, one built with new Register() and filled only
     * by setUserId.
     */
    public int getSex() {
        return Sex;
    }

    public void setSex(int sex) {
        Sex = sex;
    }

    public String getBirthDate() {
        return BirthDate;
    }

    public void setBirthDate(String birthDate) {
        BirthDate = birthDate;
    }

    /**
     * Age and BirthDate are held separately, and nothing here derives one from the other, so
     * updating one leaves the other unchanged.
     */
    public String getAge() {
        return Age;
    }

    public void setAge(String age) {
        Age = age;
    }

    public int getAuthenticationState() {
        return AuthenticationState;
    }

    public void setAuthenticationState(int authenticationState) {
        AuthenticationState = authenticationState;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    /**
     * The balance is kept as a string, so sums or comparisons need parsing first.
     */
    public String getPointBlance() {
        return PointBlance;
    }

    public void setPointBlance(String pointBlance) {
        PointBlance = pointBlance;
    }

    public String getPointSignState() {
        return PointSignState;
    }

    public void setPointSignState(String pointSignState) {
        PointSignState = pointSignState;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {

        Message = message;
    }

    public int getNewFavoriteCount() {
        return NewFavoriteCount;
    }

    public void setNewFavoriteCount(int newFavoriteCount) {
        NewFavoriteCount = newFavoriteCount;
    }

    /**
     * The count is stored on its own and is not computed from CaseShareList. Setting the list
     * leaves it unchanged, so the two agree only if both are set together.
     */
    public int getCaseShareCount() {
        return CaseShareCount;
    }

    public void setCaseShareCount(int caseShareCount) {
        CaseShareCount = caseShareCount;
    }

    public String getDepartmentName() {
        return DepartmentName;
    }

    public void setDepartmentName(String departmentName) {
        DepartmentName = departmentName;
    }

    public String getDoctorTitle() {
        return DoctorTitle;
    }

    public void setDoctorTitle(String doctorTitle) {
        DoctorTitle = doctorTitle;
    }

    public String getHospitalName() {
        return HospitalName;
    }

    public void setHospitalName(String hospitalName) {
        HospitalName = hospitalName;
    }

    /**
     * Returns 0 when the state was never set, as for any int field.
     */
    public int getHospitalState() {
        return HospitalState;
    }

    public void setHospitalState(int hospitalState) {
        HospitalState = hospitalState;
    }

    public String getDoctorSignature() {
        return DoctorSignature;
    }

    public void setDoctorSignature(String doctorSignature) {
        DoctorSignature = doctorSignature;
    }

    public String getFavorites() {
        return Favorites;
    }

    public void setFavorites(String favorites) {
        Favorites = favorites;
    }

    public String getMyFriendCount() {
        return MyFriendCount;
    }

    public void setMyFriendCount(String myFriendCount) {
        MyFriendCount = myFriendCount;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getDoctorFriendName() {
        return DoctorFriendName;
    }

    public void setDoctorFriendName(String doctorFriendName) {
        DoctorFriendName = doctorFriendName;
    }

    /**
     * IsFriend is a string rather than a boolean, so callers test it by comparing values; null
     * means it was never set.
     */
    public String getIsFriend() {
        return IsFriend;
    }

    public void setIsFriend(String isFriend) {
        IsFriend = isFriend;
    }

    public String getDictDetailName() {
        return DictDetailName;
    }

    public void setDictDetailName(String dictDetailName) {
        DictDetailName = dictDetailName;
    }

    public String getDictDetailCode() {
        return DictDetailCode;
    }

    public void setDictDetailCode(String dictDetailCode) {
        DictDetailCode = dictDetailCode;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it change this object.
     * It is null until set.
     */
    public List<APICommonFriendCaseShare> getCaseShareList() {
        return CaseShareList;
    }

    /**
     * Keeps the caller's list reference, so later edits to that list are visible here; passing
     * null clears it.
     */
    public void setCaseShareList(List<APICommonFriendCaseShare> caseShareList) {
        CaseShareList = caseShareList;
    }
}
