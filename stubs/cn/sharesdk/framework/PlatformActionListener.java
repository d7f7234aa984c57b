// Stand-in for ShareSDK's result callback (a social share service, not rebuilt): the app's share
// screen implements it; the stand-in platforms call it on the main thread.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
