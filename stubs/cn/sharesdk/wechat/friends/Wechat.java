// Stand-in for ShareSDK's WeChat friends platform (a social share service, not rebuilt): a Platform
// that accepts the share and reports it back on the main thread.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public Wechat() {
		super("Wechat");
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
