/*
 * Opens ShareSDK's one-key share sheet for a piece of content and reports the outcome as a toast.
 * The SDK is initialised first, then the sheet is filled with the title, link, text, image and
 * site fields. The result listener toasts on error or completion, logs errors, and ignores
 * cancels.
 */
package com.quasaria.eggplant.util;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * The share sheet of Adapter_Cottoms.Share, with the title, link, text and site name given.
 */
public class ShareSdkUtil {

	public static void share(final Context context, String title, String titleUrl, String text, String siteName) {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		oks.setTitleUrl(titleUrl);
		// Long text is cut to its first 100 characters before the link is appended, so a
		// 150-character text becomes 100 characters plus titleUrl; null text leaves only the link.
		if (text != null && text.length() > 100) {
			oks.setText(text.substring(0, 100) + titleUrl);
		} else {
			oks.setText((text == null ? "" : text) + titleUrl);
		}
		oks.setImageUrl(Constant.SHARE_IMAGE);
		oks.setUrl(titleUrl);
		// The comment field gets the uncut text, which may be null.
		oks.setComment(text);
		oks.setSite(siteName);
		oks.setSiteUrl(titleUrl);
		oks.show(context);
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int arg1, Throwable arg2) {
				ToastUtils.show(context, "失败");
				Log.d("platform", platform + "==" + arg1 + "==" + arg2);
			}

			@Override
			public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
				ToastUtils.show(context, "成功");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
			}
		});
	}
}
