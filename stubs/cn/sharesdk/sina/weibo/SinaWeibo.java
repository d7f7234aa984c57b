// Stand-in for ShareSDK's Sina Weibo platform (a social share service, not rebuilt): a Platform
// that accepts the share and reports it back on the main thread.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public SinaWeibo() {
		super("SinaWeibo");
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
