// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: a share target known by its name.
package cn.sharesdk.framework;

public class Platform {

	public static final int SHARE_IMAGE = 2;

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	public static class ShareParams {

		public String text;
		public String titleUrl;
		public int shareType;

		public void setText(String text) {
			this.text = text;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
