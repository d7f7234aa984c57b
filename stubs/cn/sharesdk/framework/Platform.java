// Stand-in for a ShareSDK platform (a social share service, not rebuilt): share() accepts the
// share and reports it back to the listener on the main thread, so the app's own code goes on.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public abstract class Platform {

	private static final int ACTION_SHARE = 1;

	private final String name;
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Accepts the share; the result reaches the listener on the main thread, as the real service's
	 * does: onComplete with what was shared, or onError without params.
	 */
	public void share(final ShareParams params) {
		final PlatformActionListener l = listener;
		// Nothing reaches a social service, and onCancel is never called, unlike ShareSDK, whose
		// share() hands the content to the platform's service or client.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (l == null) {
					return;
				}
				if (params == null) {
					l.onError(Platform.this, ACTION_SHARE, new IllegalArgumentException("no share params"));
					return;
				}
				Log.i("ShareSDK", name + " share: " + params.text);
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("platform", name);
				res.put("text", params.text);
				l.onComplete(Platform.this, ACTION_SHARE, res);
			}
		});
	}

	/**
	 * What is shared; each platform's ShareParams is this with its own name.
	 */
	public static class ShareParams {
		public String text;
		public String imagePath;
		public String title;
		public String url;
		public int shareType;
	}
}
