/*
 * Drives the game list, download manager, detail, settings and update screens under Robolectric,
 * and checks each download's stored record, file bytes and started intents. Tests tap a row's
 * download button, then poll the download database through stored and record until the record
 * reaches the state they expect. Gate sets itself as the JVM-wide ResponseCache so it can see each
 * APK request's Range header and stall the downloading thread after its first chunk. That lets a
 * download be paused, queued behind others or deleted while it is provably still running. Each new
 * Gate replaces the previous one, and release opens the last gate and removes it after every test.
 */
package com.melvetro.gc.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.game.gc.R;
import com.melvetro.gc.Launch;
import com.melvetro.gc.activity.DownloadManagerActivity;
import com.melvetro.gc.activity.SettingsActivity;
import com.melvetro.gc.activity.TopGameListActivity;
import com.melvetro.gc.activity.UpdateActivity;
import com.melvetro.gc.service.DownloadService;
import com.melvetro.gc.utils.AppPreferencesUtil;
import com.melvetro.gc.utils.Common;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.widget.CustomDialog;
import com.privaria.easyplay.bean.v1_9_3.Application;

@Config(qualifiers = "w360dp-h640dp")
public class DownloadTest extends Launch {

	/**
	 * The current test's gate, or null. Tests that create a second gate have already opened the
	 * first, so release only needs to open this one.
	 */
	private Gate gate;

	@Before
	public void start() throws Exception {
		// the splash starts MultiDownloadService; Launch creates it as the system would
		Launch.logo();
		// Polls until the splash has issued a service start, so startServices runs only after that
		// request exists.
		until(() -> shadowOf(app).peekNextStartedService() != null);
		Launch.startServices();
	}

	@After
	public void release() {
		// Counting down lets any worker still blocked in Gate's cache stream go on instead of
		// waiting out its 10 second limit. Clearing the default cache keeps later tests' requests
		// away from this gate.
		if (gate != null) {
			gate.open.countDown();
			ResponseCache.setDefault(null);
		}
	}

	@Test
	public void downloadRunsToTheEnd() throws Exception {
		ListView lv = latest();
		// With no gate, tap returns as soon as the click is handled. record then waits for state
		// 4, which every completed download in these tests reaches.
		String name = tap(lv, 0, null);
		MultiDownLoadDBHelper.Info done = record(name, 4);
		// the row then offers to install the game
		until(() -> text(lv.getChildAt(0), R.id.wf_item_btnstates).equals("待安装"));
		File apk = new File(MyApplication.DOWNLOAD_PATH, name);
		// served fetches the same URL again, so the file on disk must equal the full server body
		// byte for byte.
		assertArrayEquals(served(done.url), Files.readAllBytes(apk.toPath()));
		// The finished download starts a view intent for the saved APK, with the package archive
		// MIME type.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void pauseThenResumeFromStoredPosition() throws Exception {
		gate = new Gate();
		ListView lv = latest();
		// Returns only once the worker has written its first chunk into Gate and is blocked there.
		final String name = tap(lv, 0, gate);
		// A second tap on the same button pauses the download while the worker is still held.
		tap(lv, name);
		gate.open.countDown();
		// Once the gate opens, the worker runs on and stops. The paused record must then have
		// state 3 and a nonzero stored position.
		until(() -> stored(name).state == 3 && stored(name).position > 0);
		MultiDownLoadDBHelper.Info paused = stored(name);
		File apk = new File(MyApplication.DOWNLOAD_PATH, name);
		// The partial file's length must equal the stored position, which is the offset the resume
		// will ask for.
		assertEquals(paused.position, apk.length());
		// Fetched before the resume because served also passes through Gate and adds an empty
		// Range entry. Doing it here keeps the resume's request last in ranges.
		byte[] whole = served(paused.url);
		// Makes sure the pause really came part way through; a complete file would leave nothing
		// to resume.
		assertTrue(paused.position < whole.length);

		tap(lv, name);
		record(name, 4);
		// For example, if 4096 bytes were stored, the resume request must carry Range bytes=4096-.
		assertEquals("bytes=" + paused.position + "-", gate.ranges.get(gate.ranges.size() - 1));
		assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void thirdDownloadQueuedUntilOneEnds() throws Exception {
		gate = new Gate();
		ListView lv = latest();
		tap(lv, 0, gate);
		// With two downloads held running, the third is not started. Its record is stored with
		// state 6 at once, and a toast reports that it was added to the list.
		String second = tap(lv, 1, gate);
		String third = tap(lv, 2, null);
		assertEquals(6, stored(third).state);
		assertEquals(app.getString(MyApplication.getNewId("string", "wf_download_add_list")),
				toast());
		// Opening the gate lets both held downloads finish, and the queued third then runs to
		// state 4 as well.
		gate.open.countDown();
		record(second, 4);
		record(third, 4);
	}

	@Test
	public void managerListsRunningAndFinished() throws Exception {
		ListView lv = latest();
		// One download runs to the end with no gate, then a second is held running, so the manager
		// has one entry in each list.
		String done = tap(lv, 0, null);
		record(done, 4);
		gate = new Gate();
		String running = tap(lv, 1, gate);
		// the finished-downloads notification opens the manager
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification with tag download and id 2000 carries a pending intent. Its saved
		// intent opens the manager the way a tap on the notification would.
		Intent open = shadowOf(shadowOf(nm).getNotification("download", 2000).contentIntent).getSavedIntent();
		DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class, open)
				.setup().get();
		Activity tab = page(manager);
		// Running downloads head the wf_download_cc list and finished ones the wf_download_ii
		// list; the count label reports one running entry.
		assertEquals(stored(running).appname, rowTitle(tab, R.id.wf_download_cc));
		assertEquals(stored(done).appname, rowTitle(tab, R.id.wf_download_ii));
		assertEquals("1" + app.getString(R.string.wf_download_number), text(tab, R.id.wf_download_cc_text));
		// Opened before waiting, so the held worker finishes instead of running into Gate's
		// timeout.
		gate.open.countDown();
		record(running, 4);
	}

	@Test
	public void managerDeletesThePressedEntryWhileAnotherEnds() throws Exception {
		// one download paused part way, another held running
		gate = new Gate();
		ListView lv = latest();
		// This is the same pause sequence as in the resume test: hold the worker, tap again to
		// pause, open the gate, then wait for state 3.
		String paused = tap(lv, 0, gate);
		tap(lv, paused);
		gate.open.countDown();
		record(paused, 3);
		// A fresh gate is needed, because the first one is already open and would not hold the
		// second download.
		gate = new Gate();
		String running = tap(lv, 1, gate);
		// Built after both downloads exist, so its finished list shows the paused entry as its
		// first row.
		Activity tab = page(Robolectric.buildActivity(DownloadManagerActivity.class).setup().get());
		// the user long-presses the paused entry and picks delete
		final View row = ((ListView) tab.findViewById(R.id.wf_download_ii)).getChildAt(0);
		row.performLongClick();
		// Selects menu item 1, with menu info pointing at position 0, as the context menu for the
		// pressed row supplies it.
		tab.onContextItemSelected(new RoboMenuItem(1) {
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
			}
		});
		// the other download ends while the confirmation is open, and now heads that list
		gate.open.countDown();
		record(running, 4);
		// Confirming after the list has changed must still delete the paused record that was
		// pressed, not whatever now sits at position 0, and must keep the finished download
		// stored.
		ok();
		assertNull(stored(paused));
		assertEquals(4, stored(running).state);
	}

	@Test
	public void paidGameDetailCancelDropsOnlyTheDownload() throws Exception {
		// an older version of the paid game is installed; its download waits behind two running ones
		install("com.gcdemo.kuangbiao", "极速狂飙", 100);
		gate = new Gate();
		ListView lv = latest();
		String first = tap(lv, 0, gate);
		String second = tap(lv, 1, gate);
		// Game 103 is started directly through the service; with two downloads held, it waits
		// behind them.
		Application game = eps().getApplication(103);
		MultiDownloadService.startDownload(103, "103.apk", game.getDownloadUrl(), game.getAppName(), "",
				game.getSize(), game.getPackageName(), true);
		Activity t = page(detail(103));
		Button cancel = (Button) t.findViewById(R.id.wf_detail_rbtnll);
		// While a download for the game exists, the detail screen's left button offers cancel.
		assertEquals(app.getString(R.string.wf_detail_cancel), cancel.getText().toString());
		drain();
		cancel.performClick();
		// Cancel must start no activity and must remove the queued record.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(stored("103.apk"));

		// paused part way, cancel drops the record and the partial file, not the installed game
		gate.open.countDown();
		record(first, 4);
		record(second, 4);
		// A fresh gate holds the restarted download after its first chunk, so that stopDownload
		// pauses it with some bytes written.
		gate = new Gate();
		MultiDownloadService.startDownload(103, "103.apk", game.getDownloadUrl(), game.getAppName(), "",
				game.getSize(), game.getPackageName(), true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(gate.held.tryAcquire(10, TimeUnit.SECONDS));
		MultiDownloadService.stopDownload("103.apk");
		// Lets the stop be handled before the gate opens; if the gate opened first, the worker
		// could finish the whole file.
		shadowOf(Looper.getMainLooper()).idle();
		gate.open.countDown();
		record("103.apk", 3);
		File apk = new File(MyApplication.DOWNLOAD_PATH, "103.apk");
		// The paused partial file is on disk before the right button is pressed.
		assertTrue(apk.exists());
		drain();
		t.findViewById(R.id.wf_detail_rbtnrl).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		// The right button removes both the partial file and the record, and starts no activity.
		assertFalse(apk.exists());
		assertNull(stored("103.apk"));
	}

	@Test
	public void updateCheckFindsNewerVersionAndFetchesIt() throws Exception {
		// the feed lists the new version (2), then this one (1)
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView checks = (ListView) settings.findViewById(R.id.wf_settings_lv3);
		// Tapping the first row of this settings list starts the update check.
		checks.performItemClick(checks.getChildAt(0), 0, 0);
		// The check answers asynchronously, so the test polls until the newest dialog is a
		// CustomDialog.
		until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		View offer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(app.getString(R.string.wf_note), text(offer, R.id.wf_cd_title));
		assertTrue(text(offer, R.id.wf_cd_message).startsWith("新增每日签到与任务中心"));
		offer.findViewById(R.id.wf_cd_positive).performClick();
		// The positive button starts UpdateActivity; its intent carries the server base URL used
		// at the end of the test.
		Intent update = next(UpdateActivity.class);
		final UpdateActivity fetch = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
		// UpdateActivity finishes itself once it has fetched the file and started the install.
		until(() -> fetch.isFinishing());
		File apk = DownloadService.getUpdateFile();
		assertEquals(Uri.fromFile(apk), shadowOf(app).getNextStartedActivity().getData());
		// The saved update file must match the server's file at the server base plus
		// Common.UPDATE_APK_NAME.
		assertArrayEquals(served(update.getStringExtra("server") + Common.UPDATE_APK_NAME),
				Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void missingFileEndsPausedWithError() throws Exception {
		// The list is opened so that a screen with a download callback is present to show the
		// error toast.
		latest();
		// This URL serves no file, so the download fails and its record ends with state 3 rather
		// than 4.
		MultiDownloadService.startDownload(999, "999.apk", "http://203.0.113.10/files/999.apk",
				"none", "", "1.0", "com.gcdemo.none", true);
		record("999.apk", 3);
		// the open list's download callback reports DownloadError
		assertEquals(app.getString(MyApplication.getNewId("string", "wf_download_again")),
				toast());
	}

	@Test
	public void managerListsInstalledAndUpdates() throws Exception {
		// two catalogue games installed, 萌宠消消乐 older (100) than the catalogue's (142)
		String[][] games = { { "com.gcdemo.xianjian", "210", "仙剑奇缘" }, { "com.gcdemo.mengchong", "100", "萌宠消消乐" } };
		// Each row holds the package, the version code as text and the app name; install takes the
		// code as an int.
		for (String[] g : games) {
			install(g[0], g[2], Integer.parseInt(g[1]));
		}
		// the splash stores the catalogue's package names
		until(() -> !app.getSharedPreferences("gamestat", Context.MODE_PRIVATE).getString("statcontent", "").isEmpty());
		// the title bar's download button opens the manager; the user picks its second tab
		ListView lv = latest();
		drain();
		lv.getRootView().findViewById(R.id.main_download).performClick();
		DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		manager.findViewById(R.id.wf_radio_button_down).performClick();
		Activity tab = page(manager);
		final ListView updates = (ListView) tab.findViewById(R.id.wf_download_app_cc);
		// Only the game installed at code 100, below the catalogue's 142, appears under updates.
		// The one installed at 210 does not.
		until(() -> updates.getChildCount() == 1);
		assertEquals("萌宠消消乐", rowTitle(tab, R.id.wf_download_app_cc));
		// The installed count label reports both games.
		assertEquals("2" + app.getString(R.string.wf_download_number), text(tab, R.id.wf_download_ii_text));
		ListView installed = (ListView) tab.findViewById(R.id.wf_download_app_ii);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < installed.getChildCount(); i++) {
			names.add(text(installed.getChildAt(i), R.id.wf_item_title));
		}
		// Sorted so that only the contents of the installed list are checked, not its row order.
		Collections.sort(names);
		assertEquals("[仙剑奇缘, 萌宠消消乐]", names.toString());
		// the row opens its detail; its button downloads the new version
		updates.performItemClick(updates.getChildAt(0), 0, 0);
		Intent detail = shadowOf(app).getNextStartedActivity();
		// The detail intent carries the catalogue's version name and id 102 for that game.
		assertEquals("1.4.2", detail.getStringExtra("version"));
		assertEquals(102L, detail.getLongExtra("appID", 0));
		((DownLoadBtnForList) updates.getChildAt(0).findViewById(R.id.wf_item_btn)).getDownLoadBtn().performClick();
		// The update row's own button downloads 102.apk, which must finish, fetched from the
		// catalogue's file URL.
		assertEquals("http://203.0.113.10/files/102.apk", record("102.apk", 4).url);

		// once it is installed, the next visit refreshes the stored game list and the one after finds no update
		install("com.gcdemo.mengchong", "萌宠消消乐", 142);
		// Each pass leaves and re-enters the updates tab. On the second pass the wait is already
		// met, and the switch only forces another reload.
		for (int visit = 0; visit < 2; visit++) {
			manager.findViewById(R.id.wf_radio_button_app).performClick();
			manager.findViewById(R.id.wf_radio_button_down).performClick();
			until(() -> AppPreferencesUtil.getStringPref(app, "mygame", "").contains("\"mGameVersionCode\":142"));
		}
		// Once the stored list has code 142, the updates adapter empties and its count label drops
		// to zero.
		until(() -> updates.getAdapter().getCount() == 0
				&& text(tab, R.id.wf_download_cc_text).equals("0" + app.getString(R.string.wf_download_number)));
	}

	/** The latest-games list (GameType 0), as the main page's ads open it. */
	private ListView latest() throws Exception {
		Intent intent = new Intent(app, TopGameListActivity.class).putExtra("GameType", 0)
				.putExtra("GameTitle", "latest");
		TopGameListActivity list = Robolectric.buildActivity(TopGameListActivity.class, intent)
				.setup().get();
		final ListView lv = (ListView) list.findViewById(MyApplication.getNewId("id", "wf_vendor_list"));
		// Needs at least three rows because tests tap rows 0 to 2, and getChildAt returns only
		// rows that are laid out.
		until(() -> lv.getChildCount() >= 3);
		return lv;
	}

	/** Taps the download button of the row at index; waits (with a gate) until its worker holds. */
	private String tap(ListView lv, int index, Gate g) throws Exception {
		DownLoadBtnForList btn = (DownLoadBtnForList) lv.getChildAt(index)
				.findViewById(MyApplication.getNewId("id", "wf_item_download_btn"));
		// The button's tag is the download's file name, the key used by the database records and
		// by findViewWithTag.
		String name = (String) btn.getTag();
		tap(lv, name);
		if (g != null) {
			// Fails after 10 seconds if no APK request ever reached Gate's first write.
			assertTrue(g.held.tryAcquire(10, TimeUnit.SECONDS));
		}
		return name;
	}

	private void tap(ListView lv, String name) {
		// Runs pending main-thread work before the lookup so the search by tag sees the current
		// rows, and again after the click so posted handlers have run before the caller checks
		// state.
		shadowOf(Looper.getMainLooper()).idle();
		((DownLoadBtnForList) lv.findViewWithTag(name)).getDownLoadBtn().performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The stored record of name, or null. */
	private MultiDownLoadDBHelper.Info stored(String name) {
		// Uses a new helper per call, closed in finally, so each poll reads the current database.
		MultiDownLoadDBHelper db = new MultiDownLoadDBHelper(app);
		try {
			for (MultiDownLoadDBHelper.Info in : db.getDownLoadRecordList()) {
				if (in.name.equals(name)) {
					return in;
				}
			}
			return null;
		} finally {
			db.close();
		}
	}

	private MultiDownLoadDBHelper.Info record(final String name, final int state) throws Exception {
		// The null check comes before the state read, so a missing record is never dereferenced.
		// The returned record is a fresh read taken after the wait.
		until(() -> stored(name) != null && stored(name).state == state);
		return stored(name);
	}

	private static String rowTitle(Activity tab, int list) {
		return text(((ListView) tab.findViewById(list)).getChildAt(0), R.id.wf_item_title);
	}

	private static byte[] served(String url) throws Exception {
		// Goes through the default ResponseCache like the app's requests, so a gate that is still
		// closed would block this read for up to 10 seconds.
		InputStream in = new URL(url).openStream();
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	/**
	 * Watches the app's APK requests at the JDK's HTTP cache hook: keeps their Range headers, and
	 * holds each download after its first chunk until open is counted down.
	 */
	static class Gate extends ResponseCache {
		/**
		 * Synchronized, because get runs on download threads while the test thread reads the list.
		 */
		final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Released once for each held download; tap acquires one permit for each download it waits
		 * on.
		 */
		final Semaphore held = new Semaphore(0);
		/**
		 * Once counted down, every later first chunk passes straight through.
		 */
		final CountDownLatch open = new CountDownLatch(1);

		Gate() {
			ResponseCache.setDefault(this);
		}

		/**
		 * Called before each request with its headers. A missing Range header is recorded as an
		 * empty string, and returning null means no cached answer, so every request still goes to
		 * the server.
		 */
		public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
			if (uri.getPath().endsWith(".apk")) {
				List<String> range = headers.get("Range");
				ranges.add(range == null ? "" : range.get(0));
			}
			return null;
		}

		/**
		 * Called once a response arrives. Returning null for paths that are not APKs leaves those
		 * responses unwatched.
		 */
		public CacheRequest put(URI uri, URLConnection conn) {
			if (!uri.getPath().endsWith(".apk")) {
				return null;
			}
			return new CacheRequest() {
				// Per response, so each download is held once, on its first chunk.
				private boolean first = true;

				public OutputStream getBody() {
					return new OutputStream() {
						public void write(int b) {
						}

						// Releases held, then blocks this thread, which is the one reading the
						// response, until open counts down or 10 seconds pass. The bytes
						// themselves are discarded.
						public void write(byte[] b, int off, int len) {
							if (first) {
								first = false;
								held.release();
								try {
									open.await(10, TimeUnit.SECONDS);
								} catch (InterruptedException e) {
								}
							}
						}
					};
				}

				public void abort() {
				}
			};
		}
	}
}
