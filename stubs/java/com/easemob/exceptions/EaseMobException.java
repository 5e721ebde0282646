// Stand-in for Easemob's com.easemob.exceptions.EaseMobException: a failed chat call.
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	public EaseMobException(String message) {
		super(message);
	}
}
