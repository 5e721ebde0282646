/*
 * Holds patient data and related doctor profile data as public String fields, plus an error code
 * and message; every value, including Age, is kept as a string.
 */
package com.quasaria.eggplant.message.entity;

public class Patient {

	/**
	 * 错误代码
	 */
	public String ErrorCode;
	/**
	 * 错误信息
	 */
	public String ErrorMessage;
	public String Image;
	/**
	 * 姓名
	 */
	public String PatientName;
	/**
	 * 性别
	 */
	public String Sex;
	/**
	 * 年龄
	 */
	public String Age;
	/**
	 * 电话
	 */
	public String Tel;
	/**
	 * 医生姓名
	 */
	public String DoctorFriendName;
	/**
	 * 医院
	 */
	public String HospitalName;
	/**
	 * 科室
	 */
	public String DepartmentName;
	/**
	 * 医生头衔
	 */
	public String DoctorTitle;
	/**
	 * 实名认证状态
	 */
	public String AuthenticationState;
	public String DictDetailCode;
	public String DictDetailName;
	public String IsCorrelation;
	/**
	 * 是否为好友
	 */
	public String IsFriend;
	public String DoctorSignature;
	/**
	 * 医生背景图片
	 */
	public String BackgroundImage;
}
