/*
 * Groups three doctor lists: friends, unvalidated and same-hospital doctors.
 */
package com.quasaria.eggplant.messageinfo.entity;

import java.util.List;

public class Message_Task {
	/**
	 * 好友列表
	 */
	public List<APICommonDoctor> doctorList;
	/**
	 * 未验证列表
	 */
	public List<APICommonDoctor>  validationList;
	
	/**
	 * 同医院列表
	 */
	public List<APICommonSameHospitalDoctor>  SameHospitalDoctorList;

}
