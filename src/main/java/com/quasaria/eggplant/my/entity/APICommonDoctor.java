/*
 * Plain data holder for one doctor in a friend list. Every value is a public String paired with a
 * getter and a setter, and both read the same storage, so direct field access and the accessors
 * are interchangeable.
 */
package com.quasaria.eggplant.my.entity;

//常用好友列表实体类
public class APICommonDoctor {
    public String WorkerCode;
    public String WorkerName;
    public String DoctorTitle;
    public String Sex;
    public String HeadImageUrl;
    public String Signature;
    /**
     * State is a String here, while Person keeps State as an int, so values moved between the two
     * need converting.
     */
    public String State;


    public String getWorkerCode() {
        return WorkerCode;
    }

    public void setWorkerCode(String workerCode) {
        // Setter parameters are lowercase, so the plain assignment reaches the capitalized field
        // without this.
        WorkerCode = workerCode;
    }

    public String getWorkerName() {
        return WorkerName;
    }

    public void setWorkerName(String workerName) {
        WorkerName = workerName;
    }

    public String getDoctorTitle() {
        return DoctorTitle;
    }

    public void setDoctorTitle(String doctorTitle) {
        DoctorTitle = doctorTitle;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getHeadImageUrl() {
        return HeadImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        HeadImageUrl = headImageUrl;
    }

    public String getSignature() {
        return Signature;
    }

    public void setSignature(String signature) {
        Signature = signature;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

}
