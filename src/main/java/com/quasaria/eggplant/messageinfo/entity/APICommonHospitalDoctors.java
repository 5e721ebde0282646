/*
 * Serializable record for one doctor in a hospital listing. SearchResultEntity carries a list of
 * these records. IsFriend is a real boolean and AuthenticationState an int, while the other fields
 * are strings.
 */
package com.quasaria.eggplant.messageinfo.entity;

import java.io.Serializable;

public class APICommonHospitalDoctors implements Serializable {
	/**
	 * 医生医院Code
	 */
	public String HospitalCode;
	/**
	 * 医生医院名称
	 */
	public String HospitalName;
	/**
	 * 备注名字(医生对好友的备注名称)
	 */
	public String DoctorFriendName;
	/**
	 * 备注Code(医生对好友的备注Code)
	 */
	public String DoctorFriendCode;
	/**
	 * 性别Code
	 */
	public String DictDetailCode;
	/**
	 * 性别名称
	 */
	public String DictDetailName;
	/**
	 * 医生头像地址
	 */
	public String Image;
	/**
	 * 职称名称
	 */
	public String DoctorTitle;
	/**
	 * 科室名称
	 */
	public String DepartmentName;
	/**
	 * 医生个签
	 */
	public String DoctorSignature;
//	是否已经加为好友，boolean
	public boolean IsFriend ;
//	认证状态：0，未认证，1，已认证
	public int AuthenticationState;


}
