package com.melvetro.gc;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.melvetro.gc.download.MultiDownloadService;

/** Starts the app the way the launcher does: LogoActivity, then the MainActivity it starts. */
public class Launch {

	private static ServiceController<MultiDownloadService> service;
	private static Application serviceApp;

	public static ActivityController<LogoActivity> logo() {
		Application app = RuntimeEnvironment.getApplication();
		// the device has its SD card in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, LogoActivity.class.getName());
		return Robolectric.buildActivity(LogoActivity.class, launch).setup();
	}

	/** Runs the splash's start-up work until it starts the main screen, and opens that. */
	public static MainActivity main() throws Exception {
		logo();
		final Application app = RuntimeEnvironment.getApplication();
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		startServices();
		Intent next = shadowOf(app).getNextStartedActivity();
		if (!MainActivity.class.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("splash started " + next);
		}
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/**
	 * Turns off the SDK-sandbox activity feature, which the host cannot answer for: the tab pages
	 * start their activities through LocalActivityManager, which asks it on SDK 35.
	 */
	public static void host() {
		Object off = Proxy.newProxyInstance(FeatureFlags.class.getClassLoader(),
				new Class<?>[] { FeatureFlags.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return false;
					}
				});
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", off);
	}

	/** Creates the services the app has started, as the system would. */
	public static void startServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (MultiDownloadService.class.getName().equals(intent.getComponent().getClassName())) {
				if (serviceApp != app) {
					service = Robolectric.buildService(MultiDownloadService.class, intent).create();
					serviceApp = app;
				}
				service.withIntent(intent).startCommand(0, 1);
			}
		}
	}
}
