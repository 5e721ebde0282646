/*
 * Plain data holder for one doctor entry: identity, sex, avatar, signature, relationship state,
 * location, validation text, distance and title. Every field is public and also has a getter and
 * setter pair, so callers can use either form. All values are strings except Distance, which is a
 * double and defaults to 0.0 when unset. Message_Task holds lists of these objects for the friend
 * list and the unvalidated list.
 */
package com.quasaria.eggplant.messageinfo.entity;

public class APICommonDoctor {
	/**
	 * 医生Code	
	 */
	public String WorkerCode;
	/**
	 * 姓名
	 */
	public String WorkerName;
	/**
	 * 性别 0.男 1.女
	 */
	public String Sex;
	
	/**
	 * 头像地址
	 */
	public String HeadImageUrl;
	/**
	 *	签名
	 */
	public String Signature;
	/**
	 * 状态 0.申请中 1.已拒绝  2.接受邀请 3.邀请中 4.拉黑
	 */
	public String State;
	/**
	 * 经度
	 */
	public String Longitude;
	/**
	 * 纬度
	 */
	public String Latitude	;
	/**
	 * 验证码
	 */
	public String Validation;
	/**
	 * 距离
	 */
	public double Distance;
	/**
	 * 职称
	 */
	public String DoctorTitle;
	
	/**
	 * Each accessor returns or assigns its public field directly, with no checks or conversion.
	 */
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
	public String getLongitude() {
		return Longitude;
	}
	/**
	 * Longitude and Latitude are kept as strings; Distance is held separately as a number, and
	 * nothing in this class computes it from them.
	 */
	public void setLongitude(String longitude) {
		Longitude = longitude;
	}
	public String getLatitude() {
		return Latitude;
	}
	public void setLatitude(String latitude) {
		Latitude = latitude;
	}
	public String getValidation() {
		return Validation;
	}
	public void setValidation(String validation) {
		Validation = validation;
	}
	public double getDistance() {
		return Distance;
	}
	public void setDistance(double distance) {
		Distance = distance;
	}
	public String getDoctorTitle() {
		return DoctorTitle;
	}
	public void setDoctorTitle(String doctorTitle) {
		DoctorTitle = doctorTitle;
	}

}
