/*
 * Application subclass that holds process-wide state and shared helpers. onCreate stores the
 * singleton, recomputes DOWNLOAD_PATH and loads CHANNEL_ID from the manifest. getNewId resolves
 * resource ids by name through reflection, and most dialogs and shortcuts here use it. A list of
 * registered Activities lets finishActivity and ApplicationQuit close screens. Static helpers
 * install, launch, uninstall or delete APKs under DOWNLOAD_PATH, open the share and recharge
 * screens, and add launcher shortcuts.
 */
package com.melvetro.gc.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.melvetro.gc.LogoActivity;
import com.melvetro.gc.MainActivity;
import com.melvetro.gc.activity.LoginActivity;
import com.melvetro.gc.activity.WF_MyGameDesk_Activity;
import com.melvetro.gc.activity.WF_ShareTo_Activity;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.pay.RechargeActivity;
import com.melvetro.gc.widget.CustomDialog;
import com.game.gc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序类：渠道号、按名取资源id、Activity列表及安装/启动/分享等公用方法
 */
public class MyApplication extends Application {
	private static final String TAG = "MyApplication";

	// 渠道号，由getChannelId从manifest的meta-data读取
	public static String CHANNEL_ID = "100000";
	// R类名（包名+".R"），为空时用本应用的R
	public static String JAR_PACKAGE_NAME = null;
	// 屏幕宽高
	public static int width;
	public static int height;

	// 下载目录（外部存储下的weifengGC/download），下载、安装和删除APK都用它
	public static String DOWNLOAD_PATH = getDownloadPath();

	/**
	 * Set in onCreate, so getInstance returns null before that.
	 */
	private static MyApplication instance;
	/**
	 * Not synchronized; Activities register and finish on the main thread.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DOWNLOAD_PATH = getDownloadPath();
		// Runs here so CHANNEL_ID holds the manifest value before any Activity is created.
		getChannelId(this);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * 读取manifest中的CHANNEL_ID并存入CHANNEL_ID
	 */
	public String getChannelId(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// aapt把纯数字的值存成整数，所以用String.valueOf
			if (bundle != null && bundle.get("CHANNEL_ID") != null) {
				// For example, a value of 100123 arrives as an Integer and becomes "100123". When
				// the key is missing or the lookup fails, the previous value stays.
				CHANNEL_ID = String.valueOf(bundle.get("CHANNEL_ID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return CHANNEL_ID;
	}

	/**
	 * 按类型和名字取资源id，例如getNewId("layout","wf_logo")
	 */
	public static Integer getNewId(String type, String name) {
		String rName = JAR_PACKAGE_NAME != null ? JAR_PACKAGE_NAME : R.class.getName();
		try {
			// Nested R classes are named with '$', so type "layout" loads R$layout and reads its
			// static field named name.
			Class<?> c = Class.forName(rName + "$" + type);
			return Integer.valueOf(c.getField(name).getInt(null));
		} catch (Exception e) {
			Log.e(TAG, "no resource " + type + "/" + name + " in " + rName);
			// Returns 0 instead of throwing, so a misspelled name only shows up in the log and
			// wherever the id is used.
			return Integer.valueOf(0);
		}
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭并移除列表中第index个Activity（0为启动页）
	 */
	public void finishActivity(int index) {
		// Out-of-range indices are ignored. Removing an entry shifts later entries down by one, so
		// indices are not stable across calls.
		if (index >= 0 && index < activityList.size()) {
			Activity activity = activityList.remove(index);
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 确认后退出应用：暂停下载，关闭所有登记的Activity和当前界面
	 */
	public void ApplicationQuit(final Context context) {
		// The dialog needs the outermost Activity of a tab host, so the context is walked up
		// first.
		Context dialogContext = topActivity(context);
		CustomDialog.Builder builder = new CustomDialog.Builder(dialogContext);
		builder.setTitle(getNewId("string", "wf_note"))
				.setMessage(getNewId("string", "wf_quit_confirm"))
				.setPositiveButton(getNewId("string", "wf_yes"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Stops the download service, then finishes the registered
								// Activities, then finishes the top Activity, which may not be in
								// the list.
								MultiDownloadService.StopMultiDownloadService(context);
								for (Activity activity : activityList) {
									if (!activity.isFinishing()) {
										activity.finish();
									}
								}
								// Cleared so later finishActivity or quit calls do not touch
								// finished Activities.
								activityList.clear();
								Context top = topActivity(context);
								if (top instanceof Activity) {
									((Activity) top).finish();
								}
							}
						})
				.setNegativeButton(getNewId("string", "wf_no"), null);
		builder.create().show();
	}

	// 标签页里的子Activity要用最外层的Activity
	private static Context topActivity(Context context) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			while (activity.getParent() != null) {
				activity = activity.getParent();
			}
			return activity;
		}
		// A context that is not an Activity is returned unchanged.
		return context;
	}

	/**
	 * 回到主界面（已有的主界面留在栈中，不重新创建）
	 */
	public static void gotoMainActivity(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		// CLEAR_TOP finishes every Activity above an existing MainActivity, and SINGLE_TOP
		// delivers the intent to it through onNewIntent instead of recreating it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	/**
	 * 判断包是否已安装
	 */
	public static boolean judgeInstalled(String pkgName, Context context) {
		if (pkgName == null || pkgName.length() == 0) {
			return false;
		}
		try {
			// Throws NameNotFoundException when the package is absent, which is the false case.
			context.getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 启动游戏
	 */
	public static void lauchGame(String pkgName, Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
		// Null when the package is not installed or has no launcher Activity, in which case
		// nothing happens.
		if (intent != null) {
			// NEW_TASK lets this work from a context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	private static String getDownloadPath() {
		return new File(Environment.getExternalStorageDirectory(), "weifengGC/download").getAbsolutePath();
	}

	/**
	 * 安装下载目录中的APK，文件不存在时返回false
	 */
	public static boolean startInstall(String apkName, Context context) {
		// apkName is resolved against DOWNLOAD_PATH; only that folder is checked.
		File file = new File(DOWNLOAD_PATH, apkName);
		if (!file.exists()) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/**
	 * 卸载游戏
	 */
	public static void removeGame(String pkgName, Context context) {
		// Opens the system uninstall confirmation for pkgName; nothing is removed unless the user
		// confirms.
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkgName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 删除下载目录中的APK
	 */
	public static void deleteApk(String apkName) {
		File file = new File(DOWNLOAD_PATH, apkName);
		if (file.exists()) {
			// The result of delete is not checked.
			file.delete();
		}
	}

	/**
	 * 数字简写：12345 -> 1.2万，123456789 -> 1.2亿
	 */
	public static String setExtendNum(long num) {
		// Truncates rather than rounds: 123456789 / 10000000 = 12 gives "1.2亿", 19999 / 1000 = 19
		// gives "1.9万", and 100000 gives "10.0万". Numbers below 10000, negatives included, are
		// returned as they are.
		if (num >= 100000000L) {
			return (num / 10000000L) / 10.0 + "亿";
		} else if (num >= 10000L) {
			return (num / 1000L) / 10.0 + "万";
		}
		return String.valueOf(num);
	}

	/**
	 * 把文字中的"积分"换成"金币"
	 */
	public static String pointsToGold(Context context, String text) {
		if (text == null) {
			return null;
		}
		// Replaces every occurrence of the wf_points_word string with the wf_gold string, both
		// looked up for the current locale.
		return text.replace(context.getString(getNewId("string", "wf_points_word")),
				context.getString(getNewId("string", "wf_gold")));
	}

	public static String getPhoneMac(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			// Any failure, such as a null Wi-Fi service, gives an empty string.
			return info == null ? "" : info.getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 当前网络类型：wifi、mobile等，无网络时为"none"
	 */
	public static String getCurrentNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null) {
			return "none";
		}
		// Every connected type other than Wi-Fi, Ethernet for example, is reported as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/**
	 * 打开分享页，空串表示没有该项
	 */
	public static void shareBySystem(Context context, String content, String imgPath,
			String url, String id, String type) {
		Intent intent = new Intent(context, WF_ShareTo_Activity.class);
		intent.putExtra("content", content);
		// The receiver never gets null for the optional extras; content is passed as given.
		intent.putExtra("imgPath", imgPath == null ? "" : imgPath);
		intent.putExtra("url", url == null ? "" : url);
		intent.putExtra("id", id == null ? "" : id);
		intent.putExtra("type", type == null ? "" : type);
		// Starting an Activity from a context that is not an Activity requires NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 充值：已登录打开充值页，未登录先登录（请求码21，登录成功返回20后调用方再调用本方法）
	 */
	public static void showRechargeView(Context context, int type) {
		// Login state is read from the "isonline" flag in user preferences.
		if (UserPreferenceUtil.getBooleanPref(context, "isonline", false)) {
			RechargeActivity.startRechargeActivity(context);
		} else {
			Intent intent = new Intent(context, LoginActivity.class);
			// From an Activity, request code 21 sends the login result back to that Activity's
			// onActivityResult. Other contexts cannot receive a result and only open the login
			// screen.
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, 21);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * 充值前检查登录
	 */
	public static void RechangeLogin(Context context, int type) {
		showRechargeView(context, type);
	}

	/**
	 * 桌面快捷方式：游戏中心
	 */
	public static void createShortCut(Context context) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		// MAIN plus LAUNCHER matches how the launcher itself starts LogoActivity.
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(context, LogoActivity.class);
		addShortCut(context, launch, getNewId("string", "app_name"), getNewId("drawable", "icon"));
	}

	/**
	 * 桌面快捷方式：我的游戏
	 */
	public static void createMyGameShortCut(Context context) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.setClass(context, WF_MyGameDesk_Activity.class);
		addShortCut(context, launch, getNewId("string", "wf_mygame_shortcut"),
				getNewId("drawable", "wf_main_mygame"));
	}

	private static void addShortCut(Context context, Intent launch, int nameId, int iconId) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(nameId));
		// Asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, iconId));
		context.sendBroadcast(shortcut);
	}

	/**
	 * 把assets中的偏好文件（如gamestat.xml）复制到应用数据的shared_prefs目录
	 */
	public static void copyFile2Data(Context context, String fileName) {
		InputStream in = null;
		OutputStream out = null;
		try {
			// Files placed in shared_prefs can be read through getSharedPreferences under the name
			// without ".xml", so gamestat.xml is read as "gamestat".
			File dir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			in = context.getAssets().open(fileName);
			// Overwrites any existing file of the same name.
			out = new FileOutputStream(new File(dir, fileName));
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
