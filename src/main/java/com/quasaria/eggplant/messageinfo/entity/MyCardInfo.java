/*
 * Serializable card profile for a doctor: its fields are mostly strings, and AuthenticationState
 * is an int.
 */
package com.quasaria.eggplant.messageinfo.entity;

import java.io.Serializable;

public class MyCardInfo implements Serializable {
	/**
	 * 头像
	 */
	public String Image;
	/**
	 * 姓名
	 */
	public String DoctorName;
	/**
	 * 性别
	 */
	public String Sex;
	/**
	 * 年龄
	 */
	public String Age;
	/**
	 * 出生年月信息
	 */
	public String BirthDate;
	/**
	 * 医院名字
	 */
	public String HospitalName;
	/**
	 * 科室名字
	 */
	public String DepartmentName;
	/**
	 * 职称
	 */
	public String DoctorTitle;
	/**
	 *       认证后的医生证图片

	 */
	public String CertificateImage;
	public int AuthenticationState;

}
