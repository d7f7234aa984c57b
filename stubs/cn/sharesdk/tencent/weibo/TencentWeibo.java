// Stand-in for ShareSDK's Tencent Weibo platform (a social share service, not rebuilt): a Platform
// that accepts the share and reports it back on the main thread.
package cn.sharesdk.tencent.weibo;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {

	public TencentWeibo() {
		super("TencentWeibo");
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
