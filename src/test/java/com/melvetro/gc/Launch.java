package com.melvetro.gc;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Application;
import android.content.Intent;

/** Starts the app the way the launcher does: LogoActivity, then the MainActivity it starts. */
public class Launch {

	public static ActivityController<LogoActivity> logo() {
		Application app = RuntimeEnvironment.getApplication();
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
		Intent next = shadowOf(app).getNextStartedActivity();
		if (!MainActivity.class.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("splash started " + next);
		}
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}
}
