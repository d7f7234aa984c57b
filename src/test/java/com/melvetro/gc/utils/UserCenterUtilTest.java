package com.melvetro.gc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.melvetro.gc.Wait;
import com.privaria.easyplay.service.EasyPlayService;

@RunWith(RobolectricTestRunner.class)
public class UserCenterUtilTest {

	private final List<Integer> codes = new ArrayList<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			codes.add(msg.what);
		}
	};

	private void waitFor(final int code) throws Exception {
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return codes.contains(code);
			}
		});
	}

	@Test
	public void registerThenLoginAndWrongPassword() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		UserCenterUtil ucu = new UserCenterUtil(ctx);
		String name = "newbie" + System.nanoTime() % 100000;
		ucu.registerUser(name, "secret1", null, null, handler);
		waitFor(10);

		ucu.userLogin(name, "wrongpw", handler);
		waitFor(24);
		assertTrue(!UserPreferenceUtil.getBooleanPref(ctx, "isonline", false));

		ucu.userLogin(name, "secret1", handler);
		waitFor(20);
		assertTrue(UserPreferenceUtil.getBooleanPref(ctx, "isonline", false));
		waitFor(0);
		assertEquals(name, UserPreferenceUtil.getStringPref(ctx, "username", null));
	}

	@Test
	public void autoLoginWithStoredAccount() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		UserPreferenceUtil.setStringPref(ctx, "username", "player01");
		UserPreferenceUtil.setStringPref(ctx, "userpass", "123456");
		assertEquals("player01", new UserCenterUtil(ctx).loginWhenLogo(handler));
		waitFor(20);
		assertTrue(UserPreferenceUtil.getBooleanPref(ctx, "isonline", false));
	}

	@Test
	public void iconLoadedThroughProxy() throws Exception {
		EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
		final Drawable[] got = new Drawable[1];
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		new ImageLoader().loadDrawable(view, "http://203.0.113.10/weifeng/101.png",
				new ImageLoader.ImageCallback() {
					public void iamgeLoaded(ImageView imageView, Drawable d, String url) {
						got[0] = d;
					}
				});
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return got[0] != null;
			}
		});
		assertNotNull(got[0]);
	}
}
