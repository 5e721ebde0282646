/*
 * Public String fields for a reply: an error code and message, PlusIntegralState and PatientCode.
 */
package com.quasaria.eggplant.message.entity;

public class appoint {

	public String ErrorCode;
	//错误代码
	public String ErrorMessage;
	//错误信息
	public String PlusIntegralState;
	public String PatientCode;
	//患者code
}
