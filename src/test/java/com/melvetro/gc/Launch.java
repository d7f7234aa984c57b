/*
 * Boots the app under Robolectric as a launcher start would, and gives the test classes one shared
 * set of steps for driving it. Before each test, device() turns the SDK-sandbox flag off, mounts
 * external storage and reports a connected Wi-Fi network. It also clears the static singletons and
 * the EasyPlayBackend failure settings that earlier tests in the same JVM left behind. main()
 * chains logo(), next() and startServices(), so a test gets the MainActivity that LogoActivity
 * launches, with the download service already created. until() is the common wait: it advances the
 * main looper in 50 ms steps and polls a condition, so every helper that waits on the app's
 * background work goes through it. next(), started() and drain() all consume the application
 * shadow's queue of started activities, so the order in which they are called matters.
 */
package com.melvetro.gc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.InvocationHandler;
import java.time.Duration;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.game.gc.R;
import com.google.gson.JsonObject;
import com.melvetro.gc.activity.LoginActivity;
import com.melvetro.gc.activity.WF_GameDetail_Activity;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.GameDetail;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.UserCenterUtil;
import com.melvetro.gc.utils.task.ScoreShopManager;
import com.melvetro.gc.utils.task.TaskDB;
import com.melvetro.gc.utils.task.TaskManager;
import com.melvetro.gc.utils.task.TaskUpdate;
import com.privaria.easyplay.server.EasyPlayBackend;
import com.privaria.easyplay.service.EasyPlayService;

/**
 * Starts the app the way the launcher does: LogoActivity, then the MainActivity it starts. The
 * Robolectric tests extend it: it readies the host before each test and holds the helpers they share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Launch {

	/**
	 * Static, so it outlives one test. The service is rebuilt only when the current Application
	 * differs by identity from serviceApp. Within one test, later start commands reach the same
	 * service instance.
	 */
	private static ServiceController<MultiDownloadService> service;
	private static Application serviceApp;

	/**
	 * The Application of the running test. startServices() compares it by identity with serviceApp
	 * to tell that a new test has begun.
	 */
	protected final Application app = RuntimeEnvironment.getApplication();
	/** The message codes that handler got, for the app's calls that answer on a handler. */
	protected final List<Integer> codes = new ArrayList<Integer>();
	/**
	 * Bound to the main looper, so its messages arrive only while until() idles that looper. codes
	 * then records each what value in arrival order, duplicates included.
	 */
	protected final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			codes.add(msg.what);
		}
	};

	/*
	 * The host's TabHost, TabSpec and TabActivity run Android's own code (robolectric.properties names
	 * these shadows): Robolectric's own stand-ins start no tab content. An embedded activity's
	 * getParent() is its real parent, where Robolectric's shadow answers null.
	 */
	@Implements(Activity.class)
	public static class Child extends ShadowActivity {
		/**
		 * The Activity this shadow is attached to, injected by Robolectric so getParent can read
		 * that activity's own field.
		 */
		@RealObject
		Activity real;

		@Implementation
		protected Activity getParent() {
			// Reads Activity's private mParent field directly, so an activity embedded by
			// LocalActivityManager reports the activity that hosts it. A top-level activity still
			// gets null, because nothing set the field.
			return ReflectionHelpers.getField(real, "mParent");
		}
	}

	/**
	 * No method is overridden here, so TabHost calls reach the framework's code; the same holds
	 * for the TabSpec shadow below.
	 */
	@Implements(TabHost.class)
	public static class Tabs extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Tab {
	}

	/**
	 * Extends Child rather than ShadowActivity, so a TabActivity that is itself embedded also
	 * reports its real parent.
	 */
	@Implements(TabActivity.class)
	public static class Tabbed extends Child {
	}

	/** The device as the app finds it at each start; the JVM keeps statics between tests. */
	@Before
	public void device() {
		// Runs first because the flag is read from a static field that every activity started
		// through LocalActivityManager consults.
		host();
		// the device has its SD card in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// it is on Wi-Fi (the host's default network has no type name)
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// each test is a new process: the app's singletons keep the Context of the test that made them
		for (Class<?> c : new Class<?>[] { TaskManager.class, TaskDB.class, TaskUpdate.class, ScoreShopManager.class }) {
			// A null field makes the next getInstance build a fresh object with this test's
			// Application. Otherwise the singleton would keep the previous test's Context.
			ReflectionHelpers.setStaticField(c, "mInstance", null);
		}
		ReflectionHelpers.setStaticField(UserCenterUtil.class, "instance", null);
		// Resets the backend's failure injection so a failure set in one test cannot leak into the
		// next.
		EasyPlayBackend.failing = null;
		EasyPlayBackend.failNext.clear();
	}

	/**
	 * Repeats the storage and flag setup itself because StartApp reaches it through main() without
	 * inheriting device().
	 */
	public static ActivityController<LogoActivity> logo() {
		Application app = RuntimeEnvironment.getApplication();
		// the device has its SD card in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host();
		// Matches a launcher tap: ACTION_MAIN with CATEGORY_LAUNCHER, aimed explicitly at
		// LogoActivity. setup() then runs create, start, resume and visible.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, LogoActivity.class.getName());
		return Robolectric.buildActivity(LogoActivity.class, launch).setup();
	}

	/** Runs the splash's start-up work until it starts the main screen, and opens that. */
	public static MainActivity main() throws Exception {
		// logo() leaves the splash running. next() waits, through until(), for the splash to start
		// MainActivity, and fails if another screen was queued first.
		logo();
		Intent next = next(MainActivity.class);
		// Services the splash started are created before MainActivity is built, so the download
		// service is running when the main screen starts.
		startServices();
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/**
	 * Turns off the SDK-sandbox activity feature, which the host cannot answer for: the tab pages
	 * start their activities through LocalActivityManager, which asks it on SDK 35.
	 */
	public static void host() {
		// The proxy answers false to every FeatureFlags method, whatever its name or arguments, so
		// every flag in the interface reads as off.
		Object off = Proxy.newProxyInstance(FeatureFlags.class.getClassLoader(),
				new Class<?>[] { FeatureFlags.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return false;
					}
				});
		// Replaces the static field for the rest of the JVM. device() and logo() call host()
		// again, so every test and every start sees the proxy.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", off);
	}

	/** Creates the services the app has started, as the system would. */
	public static void startServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Each call to getNextStartedService removes one intent from the queue, so a later
		// startServices() sees only services started since this one.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Only MultiDownloadService intents are acted on. Any other started service is taken
			// off the queue and not created.
			if (MultiDownloadService.class.getName().equals(intent.getComponent().getClassName())) {
				// Example: in a test's first call, serviceApp still holds the previous test's
				// Application (or null), so the service is built and created once. A second start
				// within the same test skips creation and only runs onStartCommand again.
				if (serviceApp != app) {
					service = Robolectric.buildService(MultiDownloadService.class, intent).create();
					serviceApp = app;
				}
				// Each start passes flags 0 and start id 1, along with the intent that was just
				// taken off the queue.
				service.withIntent(intent).startCommand(0, 1);
			}
		}
	}

	/** The download service running, as the splash leaves it. */
	public static void downloads() {
		// Has the app start its own service, so the intent passes through the same queue that
		// startServices() then reads.
		MultiDownloadService.StartMultiDownloadService(RuntimeEnvironment.getApplication());
		startServices();
	}

	// ---- helpers the tests share

	public static EasyPlayService eps() throws Exception {
		// The app's EasyPlayService for MyApplication.CHANNEL_ID. Tests use it to ask the backend
		// directly for the values the screens are expected to show.
		return EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
	}

	/** The records of a kind ("share", "feedback" ...) that the backend stand-in keeps. */
	public static List<JsonObject> kept(String kind) {
		// ReflectionHelpers reaches the static method regardless of its access level; the result
		// is cast through callStaticMethod's generic return type.
		return ReflectionHelpers.callStaticMethod(EasyPlayBackend.class, "kept", ClassParameter.from(String.class, kind));
	}

	/** Lets the main looper, its clock (50 ms a step) and the app's worker threads run until done holds. */
	public static void until(Callable<Boolean> done) throws Exception {
		// Wall-clock deadline of 15 s. The app's worker threads run in real time, so the loop both
		// advances the virtual clock and sleeps.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// the app's delayed messages (the splash's 2 s wait) come due as the clock moves on
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Checked after each idle step, so even a condition that is already true costs one 50
			// ms step. until(() -> true) is used elsewhere for exactly that single step.
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The 20 ms real sleep gives background threads time to post their results. In 15 s
			// the loop makes at most about 750 passes, each moving the looper clock 50 ms.
			Thread.sleep(20);
		}
	}

	/** Installs a package on the device, as the user's installer does. */
	public static void install(String pkg, String label, int versionCode) {
		// Only the package name, version code and label are set. The shadow package manager then
		// lists the package to the app's queries.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The embedded activity of main's page "A".."F". */
	public static Activity page(MainActivity main, String id) {
		// manager is the main screen's LocalActivityManager. It returns null for an id whose page
		// has not been started yet.
		return main.manager.getActivity(id);
	}

	/** The page a tab screen (TabActivity) shows now. */
	public static Activity page(Activity tabs) {
		// TabActivity extends ActivityGroup, so the cast holds for tab screens. The result is null
		// until the tab host has started its current tab.
		return ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
	}

	/** The activities page of the main screen, opened by its title tab. */
	public static Activity activities(MainActivity main) throws Exception {
		// Clicking text4 selects page D. The embedded tab screen then starts its own first tab on
		// the looper, which is why the code waits for it.
		main.findViewById(R.id.text4).performClick();
		Activity tab = page(main, "D");
		until(() -> page(tab) != null);
		return tab;
	}

	/** A game's detail, opened the way a list row does (GameDetail.goGameDetailto from a screen). */
	public static WF_GameDetail_Activity detail(int appId) throws Exception {
		// Starts the download service first, as the splash would have left it.
		downloads();
		// A bare Activity serves as the calling screen, and its shadow records the intent that
		// goGameDetailto starts.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		new GameDetail(from).goGameDetailto(eps().getApplication(appId));
		return Robolectric.buildActivity(WF_GameDetail_Activity.class, shadowOf(from).getNextStartedActivity())
				.setup().get();
	}

	/** The next screen the app started (waiting for it), which must be of class c. */
	public static Intent next(Class<?> c) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// peek waits without consuming. Then get removes that one intent, so exactly one started
		// activity leaves the queue.
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent i = shadowOf(app).getNextStartedActivity();
		// Compares only the first queued screen: if another screen was started before c, this
		// fails even though c follows. started() suits that case.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** That screen, created and shown as the system would. */
	public static <T extends Activity> T open(Class<T> c) throws Exception {
		return Robolectric.buildActivity(c, next(c)).setup().get();
	}

	/** The last screen of class c the app started, or null; forgets the screens started so far. */
	public static Intent started(Class<?> c) {
		Intent found = null, i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			// Keeps the latest match, so when c was started twice the second intent wins. The
			// queue ends empty either way.
			found = c.getName().equals(i.getComponent().getClassName()) ? i : found;
		}
		return found;
	}

	/** That screen, created and shown (the main screen starts others too). */
	public static <T extends Activity> ActivityController<T> last(Class<T> c) {
		Intent i = started(c);
		assertNotNull("not started: " + c.getSimpleName(), i);
		// Runs the full create-to-visible lifecycle on the intent found.
		return Robolectric.buildActivity(c, i).setup();
	}

	/** Forgets the screens the app started so far. */
	public static void drain() {
		// The call in the condition does the work: each pass removes one intent until the queue
		// returns null.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	public static String text(View v, int id) {
		// Throws ClassCastException if the id names a view that is not a TextView, and
		// NullPointerException if the id is absent from the tree.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		// Searches from the decor view, so any view in the activity's window is found.
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(Dialog d, int id) {
		return text(d.getWindow().getDecorView(), id);
	}

	public static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Returns the latest toast only. Tests that expect several toasts check the earlier ones with
	 * ShadowToast.showedToast.
	 */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The form in the dialog shown last (a CustomDialog's content). */
	public static ViewGroup form() {
		// wf_cd_content is the dialog's content frame, and its first child is the form the app
		// placed in it.
		return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.wf_cd_content)).getChildAt(0);
	}

	/** Types text (if any) into the last field of that form and presses OK. */
	public static void answer(String text) {
		// With null, OK is pressed without touching the form. Both form() calls resolve the same
		// latest dialog.
		if (text != null) {
			((EditText) form().getChildAt(form().getChildCount() - 1)).setText(text);
		}
		ok();
	}

	/** Presses OK on the dialog shown last. */
	public static void ok() {
		// Acts on whichever dialog was shown last, so a dialog opened after the intended one
		// receives the click.
		ShadowDialog.getLatestDialog().findViewById(R.id.wf_cd_positive).performClick();
	}

	/** A finger's tap: down and up. */
	public static void touch(View v) {
		// Down and then up at (1,1) with zero times, dispatched straight to v so that its own
		// touch handling decides what the tap does.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Taps row i of a list or grid. */
	public static void click(AdapterView<?> list, int i) {
		// Builds the row's view from the adapter with no recycled view, and passes i as both
		// position and id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Waits until the list holds n rows (headers and footers are rows). */
	public static void filled(final AdapterView<?> list, final int n) throws Exception {
		// Reads the count through the adapter. A ListView with headers or footers wraps its
		// adapter to include them, so n counts those rows too.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
	}

	/** Swipes the list at its last row, as a user's fling to the end does. */
	public static void scrollToEnd(ListView lv) throws Exception {
		// After the selection moves to the last row, until(() -> true) lets the looper lay the
		// list out before the drag.
		lv.setSelection(lv.getCount() - 1);
		until(() -> true);
		long t = SystemClock.uptimeMillis();
		int x = lv.getWidth() / 2;
		int y = lv.getHeight() / 2;
		// Down at the centre, a move 150 px up after 20 ms, and an up after 40 ms: a short upward
		// drag made while the last row is selected.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 150, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y - 150, 0));
	}

	/** Pulls the list down far enough and lets go, as a user's pull to refresh does. */
	public static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		// Four events 20 ms apart, all at x 100: down at y 10, moves to 300 and 600, up at 600, a
		// downward drag of 590 px.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { 10, 300, 600, 600 };
		for (int i = 0; i < 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0));
		}
	}

	/** The login screen the app started with intent: the user types name and pass and logs in. */
	public static LoginActivity loginScreen(Intent intent, String name, String pass) throws Exception {
		// setup() brings the screen to resumed, so its fields accept typed text and its button
		// accepts a click.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(login, R.id.wf_login_edtName, name);
		type(login, R.id.wf_login_edtPass, pass);
		login.findViewById(R.id.wf_login_btnLogin).performClick();
		// If the screen never finishes itself, for example because the login fails, until() throws
		// after 15 s.
		until(() -> login.isFinishing());
		return login;
	}

	/** Logs name in through the app's user centre, as the login screen does; returns name. */
	protected String login(String name, String pass) throws Exception {
		// Cleared first, so a 0 left by an earlier call cannot end the wait at once.
		codes.clear();
		new UserCenterUtil(app).userLogin(name, pass, handler);
		// Any other code the handler receives is recorded but ignored. A login that never posts 0
		// ends in the 15 s timeout.
		until(() -> codes.contains(0));
		return name;
	}

	/** A new account (password secret1, nick "n" and the name's last 6 digits), registered and logged in. */
	protected String newUser() throws Exception {
		// nanoTime keeps names distinct within a run. The nick takes the name's last six
		// characters: u123456789012 gives n789012.
		String name = "u" + System.nanoTime();
		codes.clear();
		new UserCenterUtil(app).registerUser(name, "secret1", "n" + name.substring(name.length() - 6), null, handler);
		// Registration is awaited through code 10 before login() runs, since the login needs the
		// account to exist.
		until(() -> codes.contains(10));
		return login(name, "secret1");
	}
}
