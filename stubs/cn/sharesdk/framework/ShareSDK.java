// Stand-in for the ShareSDK entry point (a social share service, not rebuilt): hands out the four
// platforms the app shares to; there is no account or server to set up.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * initSDK keeps nothing in this stub, while ShareSDK's own initSDK reads the app key and platform
 * settings.
 */
public class ShareSDK {

	/**
	 * Nothing to set up: the stand-in keeps no keys, sessions or connections.
	 */
	public static void initSDK(Context context) {
	}

	/**
	 * The platform of that name, or null for a name the stand-in does not know.
	 */
	public static Platform getPlatform(Context context, String name) {
		if ("SinaWeibo".equals(name)) {
			return new SinaWeibo();
		} else if ("TencentWeibo".equals(name)) {
			return new TencentWeibo();
		} else if ("Wechat".equals(name)) {
			return new Wechat();
		} else if ("WechatMoments".equals(name)) {
			return new WechatMoments();
		}
		return null;
	}
}
