// Stand-in for Easemob's com.easemob.EMCallBack: the result of an asynchronous chat call, on any thread.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
