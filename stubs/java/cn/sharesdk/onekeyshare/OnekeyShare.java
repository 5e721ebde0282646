// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare: show() shares to the first platform that is not
// hidden (no real share sheet or network), with the content as the customize callback leaves it, and reports it
// to the listener as complete, on the main thread, so a listener set right after show() gets it.
package cn.sharesdk.onekeyshare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

	private static final int ACTION_SHARE = 9;
	private static final String[] PLATFORMS = { "Wechat", "WechatMoments", "QQ", "QZone", "SinaWeibo", "TencentWeibo", "ShortMessage" };

	private final List<String> hidden = new ArrayList<String>();
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private ShareContentCustomizeCallback customizeCallback;
	private PlatformActionListener callback;

	/**
	 * Does nothing in this stub; the real OnekeyShare stops authorization from using single
	 * sign-on.
	 */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void addHiddenPlatform(String platform) {
		hidden.add(platform);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		String name = null;
		for (String p : PLATFORMS) {
			if (name == null && !hidden.contains(p)) {
				name = p;
			}
		}
		final Platform platform = new Platform(name);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText((String) params.get("text"));
		sp.setTitleUrl((String) params.get("titleUrl"));
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, sp);
			params.put("text", sp.text);
			params.put("titleUrl", sp.titleUrl);
			params.put("shareType", sp.shareType);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					// The listener gets a copy of the share parameters here, whereas the real
					// library reports the platform's response data.
					callback.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>(params));
				}
			}
		});
	}
}
