/*
 * Checks the start path against EasyPlayBackend data. A normal launch fills the ads board and each
 * of the five other pages. A second launch builds the board from cached "ad_main" data. An offline
 * launch shows a dialog that still leads to the main screen. Expected values are read through
 * eps() and the layout address, so the screens are compared with what the backend serves rather
 * than with fixed strings.
 */
package com.melvetro.gc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.game.gc.R;
import com.google.gson.JsonParser;
import com.privaria.easyplay.bean.v1_9_3.AppType;

/** The start: LogoActivity as the launcher opens it, then the main screen with its six pages. */
@Config(qualifiers = "w360dp-h640dp")
public class StartTest extends Launch {

	/** Whether a shown TextView under v reads text. */
	private static boolean shows(View v, String text) {
		// A hidden view hides its subtree, so the search stops there. The first visible exact
		// match ends the search.
		if (!v.isShown()) {
			return false;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Rows of the ads board that the stand-in's layout address serves. */
	private static int layoutRows() throws Exception {
		// Fetches the layout address through a URL stream, decodes it as GB2312 and counts the
		// entries of the top-level JSON array.
		URL url = new URL(eps().getLayoutAddress());
		return JsonParser.parseReader(new InputStreamReader(url.openStream(), "GB2312")).getAsJsonArray().size();
	}

	/** The board's rows, without the pull-down list's footer. */
	private static int rows(ListView board) {
		// Example: a count of 8 with 1 header and 1 footer gives 6 rows.
		return board.getCount() - board.getHeaderViewsCount() - board.getFooterViewsCount();
	}

	private static ListView board(MainActivity main) {
		// Page A of the main screen holds the ads board.
		return (ListView) page(main, "A").findViewById(R.id.ad_listview);
	}

	@Test
	public void startShowsSixPagesFromBackend() throws Exception {
		// the user taps: the windows are in touch mode, where lists keep no selection
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		MainActivity main = Launch.main();
		assertNotNull(main.findViewById(R.id.maintitle));
		final ListView board = board(main);
		final int rows = layoutRows();
		// the bundled board has one row more than the stand-in's
		until(() -> rows(board) == rows);

		List<AppType> sorts = eps().getSortTypeList();
		List<AppType> topics = eps().getRecommendTypeList();
		// One expected text per page, B to F in order: the first hot app, the first latest app,
		// the first open activity's title, the last sort type and the last topic type.
		String[] expect = { eps().getHotestApps(0, 10).get(0).getAppName(),
				eps().getLatestTopNList(null, 0, 10).get(0).getAppName(),
				eps().getOpenActivities(0, 10).get(0).getTitle(),
				sorts.get(sorts.size() - 1).getTypeName(), topics.get(topics.size() - 1).getTypeName() };
		// text2 to text6 select pager items 1 to 5, so checking radios[i] must move the pager to
		// item i + 1.
		int[] radios = { R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6 };
		for (int i = 0; i < 5; i++) {
			((RadioButton) main.findViewById(radios[i])).setChecked(true);
			assertEquals(i + 1, MainActivity.mPager.getCurrentItem());
			// The substring maps i 0 to 4 onto page ids B to F; for example, i = 2 gives D, the
			// activities page.
			final View view = page(main, "BCDEF".substring(i, i + 1)).getWindow().getDecorView();
			final String text = expect[i];
			until(() -> shows(view, text));
		}
	}

	@Test
	public void secondStartShowsCachedBoard() throws Exception {
		final ListView first = board(Launch.main());
		final int rows = layoutRows();
		until(() -> rows(first) == rows);
		// Removes the first start's intents, so next() inside the second main() sees the new
		// MainActivity.
		drain();

		final ListView second = board(Launch.main());
		until(() -> second.getAdapter() != null);
		// built from "ad_main" before the network answers: the asset would give one row more
		assertEquals(rows, rows(second));
	}

	@Test
	public void offlineStartOffersToGoOn() throws Exception {
		// A null active network makes the splash find the device offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Launch.logo();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.wf_dialog_internet_str), text(dialog, R.id.wf_cd_message));
		// wf_cd_third is the dialog's third button. Pressing it lets the start continue to
		// MainActivity.
		dialog.findViewById(R.id.wf_cd_third).performClick();

		Intent next = next(MainActivity.class);
		Launch.startServices();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// All six pages exist even though the start happened with no network.
		assertEquals(6, MainActivity.mPager.getAdapter().getCount());
		assertNotNull(main.findViewById(R.id.maintitle));
	}
}
