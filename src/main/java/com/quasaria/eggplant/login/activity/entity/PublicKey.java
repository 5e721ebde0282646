/*
 * Holds a key string together with an error code and message, all as public fields.
 */
package com.quasaria.eggplant.login.activity.entity;

public class PublicKey {
	
	public String ErrorCode;
	public String ErrorMessage;
	public String PublicKey;
	
}
