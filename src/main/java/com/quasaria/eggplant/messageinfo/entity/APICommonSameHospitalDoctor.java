package com.quasaria.eggplant.messageinfo.entity;

/**
 * Same-hospital doctor row. IsFriend is a String and there is no gender field, so values cannot be
 * copied directly from the hospital-doctors variant.
 */
public class APICommonSameHospitalDoctor {

	/**
	 * 医生医院Code HospitalCode
	 */
	public String HospitalCode;
	/**
	 * 医院名称 HospitalName
	 */
	public String HospitalName;
	/**
	 * 备注名字（医生对好友的备注） DoctorFriendName
	 */
	public String DoctorFriendName;
	/**
	 * 备注Code（医生对好友的备注） DoctorFriendCode
	 */
	public String DoctorFriendCode;
	/**
	 * 头像地址 Image
	 */
	public String Image;
	/**
	 * 职称 DoctorTitle
	 */
	public String DoctorTitle;
	/**
	 * 科室名称 DepartmentName
	 */
	public String DepartmentName;
	/**
	 * 是否我好友 IsFriend
	 */
	public String IsFriend;
	/**
	 * 认证状态：0，未认证，1，已认证 AuthenticationState
	 */
	public int AuthenticationState;

}
