/*
 * Declares one callback, callbackFun, through which an implementer receives a Bundle.
 */
package com.quasaria.eggplant.message.activity;

import android.os.Bundle;

/**
 * 接口，回调fragment数据到activity
 */
public interface FragmentCallBack {
	public void callbackFun(Bundle bundle);
}
