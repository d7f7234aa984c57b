// Stand-in for ShareSDK's WeChat Moments platform (a social share service, not rebuilt): a Platform
// that accepts the share and reports it back on the main thread.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public WechatMoments() {
		super("WechatMoments");
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
