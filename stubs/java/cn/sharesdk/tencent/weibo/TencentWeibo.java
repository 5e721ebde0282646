// Stand-in for ShareSDK's cn.sharesdk.tencent.weibo.TencentWeibo: only its platform name is used.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {

	public static final String NAME = "TencentWeibo";
}
