/*
 * Runs a single Robolectric test as a command-line program. It boots the app through
 * Launch.main(), lets the pages load for about four seconds, prints what the visible main screen
 * shows and saves a PNG of it. main() hands the class to JUnitCore, prints each failure's trace
 * and exits with 0 on success and 1 otherwise. Native graphics mode and the 360x640 dp qualifiers
 * give the window real pixels to draw.
 */
package com.melvetro.gc;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The README's start command (not a test): launches the app under Robolectric as the launcher
 * does, prints the texts of the visible main screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// StartApp does not extend Launch, so device() never runs here. main() sets storage and
		// the flag itself, and the network stays as the host reports it.
		MainActivity main = Launch.main();
		// let the pages fill from the backend stand-in
		long end = System.currentTimeMillis() + 4000;
		// Each pass idles the looper for one 50 ms step and then sleeps 50 ms of real time, for
		// four seconds in all.
		while (System.currentTimeMillis() < end) {
			Launch.until(() -> true);
			Thread.sleep(50);
		}
		View decor = main.getWindow().getDecorView();
		System.out.println("=== " + main.getClass().getSimpleName());
		print(decor);
		// Sized from the laid-out decor view. A zero width or height would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		// The path is relative to the working directory, and the target directory must already
		// exist for the stream to open.
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("=== screenshot: " + png.getAbsolutePath());
	}

	/** Texts of the views on screen, and the picture each shown image (an ad slot) was given. */
	private static void print(View v) {
		// A view that is hidden or clipped off screen is skipped along with its whole subtree.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		} else if (v instanceof ImageView && v.getTag() instanceof String) {
			System.out.println("[" + v.getTag() + "]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
