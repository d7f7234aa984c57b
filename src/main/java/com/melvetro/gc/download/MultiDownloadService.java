/*
 * Runs as an Android service that keeps a static in-memory list of download records, mirrored to a
 * database helper, and drives MultiDownloadItem through a static Handler. Static entry points such
 * as startDownload, startDownLoadList, delayDownload and stopDownload update the list and the
 * database, then post START or STOP messages. MultiDownloadItem reports back through
 * ServiceDownloadCb, which records the new state, writes the list to the database, starts the next
 * waiting record and forwards the event to the callback set by setDownload. onCreate must run
 * before the static methods because it builds the item, the helper and the list, and onDestroy
 * sets them back to null. The service also uploads stored click records, listens for installed
 * packages and network changes, and reports finished downloads to the remote service.
 */
package com.melvetro.gc.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.melvetro.gc.MainActivity;
import com.melvetro.gc.activity.DownloadManagerActivity;
import com.melvetro.gc.db.UserClickDBHelper;
import com.melvetro.gc.db.UserClickRecord;
import com.melvetro.gc.utils.AppPreferencesUtil;
import com.melvetro.gc.utils.GameInfor;
import com.melvetro.gc.utils.HandleMsgCallBack;
import com.melvetro.gc.utils.ImageLoader;
import com.melvetro.gc.utils.InstallSataUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.NotificationMgr;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.melvetro.gc.utils.task.TaskManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.bean.v1_9_3.DownloadRecord;
import com.privaria.easyplay.bean.v1_9_3.Result;
import com.privaria.easyplay.bean.v1_9_3.RewardIntegralPlan;
import com.privaria.easyplay.service.EasyPlayService;
import com.privaria.xmpp.XMPPTransportSE;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * All download state is held in static fields, so any caller can use the static methods without a
 * reference to the service, but only while an instance is alive.
 */
public class MultiDownloadService extends Service {
	private static final String TAG = "MultiDownloadService";
	/**
	 * Null until onCreate and again after onDestroy; the static methods check it before use or run
	 * into it.
	 */
	public static MultiDownloadItem mMultiDownloadItem = null;
	private static MultiDownLoadDBHelper mMultiDownloadDB = null;
	private static ServiceDownloadCb mServiceCb = null;
	private static MultiDownloadItem.DownloadItemCb mCb = null;
	/**
	 * Set by StopMultiDownloadService and cleared by StartMultiDownloadService; AllPause reads it
	 * to decide whether the service stops itself.
	 */
	private static boolean mStopFlag = false;
	/**
	 * In-memory records whose fields change on every progress callback; updateListToDB copies them
	 * into the database, so this list is ahead of the stored rows between flushes.
	 */
	private static ArrayList<MultiDownLoadDBHelper.Info> mInfoList = null;
	private static ImageLoader imageLoader = null;
	private static Context mContext = null;
	/**
	 * What codes for mHandler; the message obj is always the MultiDownLoadDBHelper.Info to act on.
	 */
	static final int START_DOWNLOAD = 1;
	static final int STOP_DOWNLOAD = 2;
	/**
	 * Written on the worker thread in addpoint and read in handler once the empty message 0
	 * arrives.
	 */
	private int points;
	private appChangedReceive receiver = null;
	private netChangedReceiver netReceiver = null;
	private static NotificationMgr notificationMgr;

	/**
	 * Every start and stop goes through this one queue, so MultiDownloadItem is called from the
	 * Handler's thread whichever thread made the request.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MultiDownLoadDBHelper.Info inf = (MultiDownLoadDBHelper.Info) msg.obj;
			switch (msg.what) {
			case START_DOWNLOAD:// start;
				// Resumes from inf.position, which is 0 for a new record and the last reported
				// byte position for a resumed one.
				mMultiDownloadItem.startDownload(inf.name, inf.url, null,
						inf.position);
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								MyApplication.getNewId("string",
										"wf_download_start"))
								+ inf.appname, Toast.LENGTH_SHORT).show();
				break;
			case STOP_DOWNLOAD:// stop
				if (mMultiDownloadItem != null) {
					mMultiDownloadItem.stopDownload(inf.name);
				}
				break;
			}
		}
	};

	/**
	 * Shows the reward toast and adds the points to the stored total on the Handler's thread once
	 * addpoint has fetched them.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Zero or negative rewards leave the stored total unchanged.
				if (points > 0) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									MyApplication.getNewId("string",
											"wf_successdownload")) + points, Toast.LENGTH_SHORT).show();
					String oldpoint = UserPreferenceUtil.getStringPref(mContext, "point", "0");
					// The total is kept as a string, so it is parsed, added and written back; for
					// example "10" plus 5 points stores "15".
					UserPreferenceUtil.setStringPref(mContext, "point", String.valueOf(Integer.valueOf(oldpoint) + points));
				}
				break;
			}
		}
	};

	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * The order matters: mContext is needed by the helpers below, and checkList needs
	 * mMultiDownloadItem, mMultiDownloadDB and mInfoList to exist already.
	 */
	public void onCreate() {
		super.onCreate();
		mContext = this.getApplicationContext();
		MyApplication.getInstance().getChannelId(mContext);
		startXMPPClient();
		MyApplication.JAR_PACKAGE_NAME = getPackageName() + ".R";
		mServiceCb = new ServiceDownloadCb();
		mMultiDownloadItem = new MultiDownloadItem(
				this.getApplicationContext(), mServiceCb);
		mMultiDownloadDB = new MultiDownLoadDBHelper(
				this.getApplicationContext());
		// mInfoList is still null at this point, so updateListToDB inside getDownloadInfoList
		// writes nothing and the list comes straight from the database.
		mInfoList = getDownloadInfoList();
		notificationMgr = new NotificationMgr(mContext);
		// Restarts every record left in state 1 or 2 from the last run.
		checkList();
		new InstallSataUtil(mContext).startTimerRecord();
		register();
		uploadRecord();
	}

	/**
	 * Runs on its own thread because the remote calls block; records are deleted only after every
	 * upload succeeded, so on an exception they stay for the next onCreate.
	 */
	public void uploadRecord() {
		new Thread() {
			@Override
			public void run() {
				UserClickDBHelper ucDao = new UserClickDBHelper(mContext);
				// An empty table just closes the helper and makes no remote call.
				if (ucDao.getCount() == 0) {
					ucDao.close();
				} else {
					List<UserClickRecord> list = ucDao.query();
					try {
						EasyPlayService eps = EasyPlayService
								.getEasyPlayService(MyApplication.CHANNEL_ID);
						for (UserClickRecord userClickRecord : list) {
							eps.addUserClickRecord(userClickRecord.getRelevance(),
									userClickRecord.getUserid(),
									userClickRecord.getType(),
									userClickRecord.getFromid());
						}
						ucDao.delete();
						ucDao.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}.start();
	}

	/**
	 * Builds the remote service for the channel id in the background, then hands XMPPTransportSE a
	 * message callback bound to this service; any failure is ignored.
	 */
	void startXMPPClient() {
		new Thread() {
			public void run() {
				try {
					EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					XMPPTransportSE.setMsgCallBack(
							new HandleMsgCallBack(MultiDownloadService.this),
							getApplicationContext());
				} catch (Exception e) {
				}
			};
		}.start();
	}

	/**
	 * Receivers are unregistered first; an exception there is printed and the cleanup below still
	 * runs.
	 */
	public void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(receiver);
			unregisterReceiver(netReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Writes the final in-memory states to the database before the helper is closed and the
		// list dropped.
		updateListToDB();
		mServiceCb = null;
		mMultiDownloadItem = null;
		mMultiDownloadDB.close();
		mMultiDownloadDB = null;
		mInfoList = null;
		new InstallSataUtil(mContext).stopTimerRecord();
		mContext = null;
	}

	public static void setDownload(MultiDownloadItem.DownloadItemCb cb) {
		mCb = cb;
	}

	/**
	 * Created lazily on first call and shared by all callers afterwards.
	 */
	public static ImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageLoader();
		}
		return imageLoader;
	}

	/**
	 * Clears mStopFlag after asking the system to start the service, so a later AllPause does not
	 * stop it.
	 */
	public static void StartMultiDownloadService(Context context) {
		Intent intent = new Intent(context, MultiDownloadService.class);
		context.startService(intent);
		mStopFlag = false;

	}

	/**
	 * Does not stop the service directly; stopAllDownload leads to an AllPause callback, which
	 * calls stopSelf while mStopFlag is true.
	 */
	public static void StopMultiDownloadService(Context context) {
		if (mMultiDownloadItem != null) {
			mMultiDownloadItem.stopAllDownload();
		}
		mStopFlag = true;
	}

	/**
	 * Turns a list of apps into records, starting the first two and saving the rest in state 6 to
	 * be picked up one at a time by startDelayDownload.
	 */
	public static void startDownLoadList(List<Application> appList) {
		try {
			List<MultiDownLoadDBHelper.Info> infoList = new ArrayList<MultiDownLoadDBHelper.Info>();
			// Records already finished; an app whose package is among them is skipped.
			ArrayList<MultiDownLoadDBHelper.Info> list = getDownloadInfoByState(4);
			for (int i = 0; i < appList.size(); i++) {
				Application app = appList.get(i);
				// The icon address is a fixed base joined with the app's icon path, and the file
				// name is the app id plus ".apk", for example id 42 gives "42.apk".
				String iconUrl = "http://203.0.113.10/store/"
						+ app.getIcon();
				StringBuffer sb = new StringBuffer();
				sb.append("" + app.getId());
				sb.append(".apk");
				String apkname = sb.toString();
				if (list != null && list.size() > 0) {
					// queue the app once no finished record, up to the last, belongs to its package
					for (MultiDownLoadDBHelper.Info info : list) {
						if (info.pkname.equals(app.getPackageName())) {
							break;
						} else if (info == list.get(list.size() - 1)) {
							// Counts records already queued, not the app index, so skipped apps
							// don't use up the two running places: apps 0 and 1 skipped, app 2
							// gets state 1.
							int state = infoList.size() < 2 ? 1 : 6;
							MultiDownLoadDBHelper.Info in = new MultiDownLoadDBHelper.Info(
									app.getId(), apkname,
									app.getDownloadUrl(), 0, state, 0,
									app.getAppName(), iconUrl, app.getSize(),
									app.getPackageName());
							infoList.add(in);
							break;
						}
					}
				} else {
					// With no finished records every app is queued and the first two by index get
					// state 1, for example five apps give states 1, 1, 6, 6, 6.
					int state = i < 2 ? 1 : 6;
					MultiDownLoadDBHelper.Info in = new MultiDownLoadDBHelper.Info(
							app.getId(), apkname, app.getDownloadUrl(), 0,
							state, 0, app.getAppName(), iconUrl, app.getSize(),
							app.getPackageName());
					infoList.add(in);
				}
			}
			startDownLoadForList(infoList);
			mMultiDownloadDB.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * All records are stored in one call, then each is added to mInfoList and only the first two
	 * are sent a START message, matching the states set by startDownLoadList.
	 */
	private static void startDownLoadForList(
			List<MultiDownLoadDBHelper.Info> infoList) {
		try {
			mMultiDownloadDB.addMultiDownLoadRecordForList(infoList);
			for (int i = 0; i < infoList.size(); i++) {
				MultiDownLoadDBHelper.Info in = infoList.get(i);
				addToList(in);
				if (i < 2) {
					// Handler matches the obj by reference, so this clears a pending START for the
					// same Info object before posting a new one and the start never runs twice
					// from this queue.
					if (mHandler.hasMessages(MultiDownloadService.START_DOWNLOAD,
							in))
						mHandler.removeMessages(MultiDownloadService.START_DOWNLOAD, in);
					mHandler.sendMessage(mHandler.obtainMessage(
							MultiDownloadService.START_DOWNLOAD, in));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the download was started, resumed or already finished, and false when it
	 * was put in the waiting state 6 instead.
	 */
	public static boolean startDownload(long id, String downloadname,
			String url, String appname, String appicon, String appsize,
			String pkname, boolean reflag) {
		// When the item is missing or canDownload is false, the request falls through to
		// delayDownload.
		if (mMultiDownloadItem != null && mMultiDownloadDB != null
				&& mMultiDownloadItem.canDownload()) {
			// reflag, or no stored record, makes a fresh record: the old row and list entry are
			// removed first so the name appears only once, and the download begins at position 0.
			if (reflag
					|| !mMultiDownloadDB.haveMultiDownLoadRecord(downloadname)) {
				int position = getPositionByName(downloadname);
				mMultiDownloadDB.delMultiDownLoadRecord(downloadname);
				if (position != -1) {
					delPosition(position);
				}
				MultiDownLoadDBHelper.Info in = new MultiDownLoadDBHelper.Info(
						id, downloadname, url, 0,
						1, 0,
						appname, appicon, appsize, pkname);
				mMultiDownloadDB.addMultiDownLoadRecord(in);
				addToList(in);
				if (mHandler.hasMessages(MultiDownloadService.START_DOWNLOAD,
						in))
					mHandler.removeMessages(MultiDownloadService.START_DOWNLOAD, in);
				mHandler.sendMessage(mHandler.obtainMessage(
						MultiDownloadService.START_DOWNLOAD, in));
			} else {
				// An existing record is resumed with its in-memory position, while its database
				// row is set to state 1 with position and progress 0.
				int position = getPositionByName(downloadname);
				MultiDownLoadDBHelper.Info inf = getPosition(position);
				// A finished record is reported as started without downloading again.
				if (inf.state == 4) {
					return true;
				}
				mMultiDownloadDB.updateStateMultiDownLoadRecord(downloadname,
						0,
						1, 0);
				inf.state = 1;
				if (mHandler.hasMessages(MultiDownloadService.START_DOWNLOAD,
						inf))
					mHandler.removeMessages(MultiDownloadService.START_DOWNLOAD, inf);
				mHandler.sendMessage(mHandler.obtainMessage(
						MultiDownloadService.START_DOWNLOAD, inf));
			}
			// The registered callback hears DownloadStart here, for both a fresh and a resumed
			// record.
			if (mCb != null) {
				mCb.DownloadStart(downloadname);
			}
			mMultiDownloadDB.close();
			return true;
		} else {
			delayDownload(id, downloadname, url, appname, appicon, appsize,
					pkname, reflag);
			try {
				Toast.makeText(
						mContext,
						MyApplication.getNewId("string", "wf_download_add_list"),
						Toast.LENGTH_SHORT).show();
				mMultiDownloadDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached only by the delayed branch.
		return false;
	}

	/**
	 * Replaces any record with the same name by a new one in state 6 at the end of mInfoList;
	 * startDelayDownload later picks state-6 rows from the database.
	 */
	public static void delayDownload(long id, String downloadname, String url,
			String appname, String appicon, String appsize, String pkname,
			boolean reflag) {
		try {
			// The database row is only deleted when the name is in mInfoList; otherwise the add
			// below stores a second row beside any old one.
			int position = getPositionByName(downloadname);
			if (position != -1) {
				mMultiDownloadDB.delMultiDownLoadRecord(downloadname);
				delPosition(position);
			}
			MultiDownLoadDBHelper.Info in = new MultiDownLoadDBHelper.Info(id,
					downloadname, url, 0,
					6, 0, appname,
					appicon, appsize, pkname);
			mMultiDownloadDB.addMultiDownLoadRecord(in);
			addToList(in);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Marks the record paused at once so readers see state 3 before the STOP message is handled,
	 * then tells the registered callback with the last progress.
	 */
	public static void stopDownload(String downloadname) {
		int position = getPositionByName(downloadname);
		if (position != -1) {
			MultiDownLoadDBHelper.Info inf = getPosition(position);
			if (inf != null) {
				inf.state = 3;
				if (mHandler.hasMessages(MultiDownloadService.STOP_DOWNLOAD,
						inf))
					mHandler.removeMessages(MultiDownloadService.STOP_DOWNLOAD, inf);
				mHandler.sendMessage(mHandler.obtainMessage(
						MultiDownloadService.STOP_DOWNLOAD, inf));
				if (mCb != null) {
					mCb.DownloadPause(downloadname, inf.progress);
				}
			}
		}
	}

	/**
	 * Same as stopDownload but the registered callback is not told.
	 */
	public static void stopDownloadWithoutNote(String downloadname) {
		int position = getPositionByName(downloadname);
		if (position != -1) {
			MultiDownLoadDBHelper.Info inf = getPosition(position);
			if (inf != null) {
				inf.state = 3;
				if (mHandler.hasMessages(MultiDownloadService.STOP_DOWNLOAD,
						inf))
					mHandler.removeMessages(MultiDownloadService.STOP_DOWNLOAD, inf);
				mHandler.sendMessage(mHandler.obtainMessage(
						MultiDownloadService.STOP_DOWNLOAD, inf));
			}
		}
	}

	public static MultiDownLoadDBHelper.Info getDownloadInfoByName(String name) {
		int position = getPositionByName(name);
		if (position == -1) {
			return null;
		}

		return getPosition(position);
	}

	/**
	 * Writes mInfoList to the database first so the query returns current states; returns null
	 * only when the helper is gone.
	 */
	public static ArrayList<MultiDownLoadDBHelper.Info> getDownloadInfoByState(
			int state) {
		updateListToDB();
		if (mMultiDownloadDB != null) {
			return mMultiDownloadDB.getDownLoadRecordListByState(state);
		} else
			return null;
	}

	public static MultiDownLoadDBHelper.Info getDownLoadInfoByPkgName(
			String pkgName) {
		return mMultiDownloadDB.getDownLoadInfoByPkgName(pkgName);
	}

	private static ArrayList<MultiDownLoadDBHelper.Info> getDownloadInfoList() {
		updateListToDB();
		if (mMultiDownloadDB != null) {
			return mMultiDownloadDB.getDownLoadRecordList();
		} else
			return null;
	}

	/**
	 * Linear search by name; returns -1 for a null name, a null list or no match, and the first
	 * match if a name appears twice.
	 */
	private static int getPositionByName(String name) {
		if (mInfoList != null && name != null) {
			for (int i = 0; i < mInfoList.size(); i++) {
				if (name.equals(mInfoList.get(i).name)) {

					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	private static void addToList(MultiDownLoadDBHelper.Info in) {
		if (mInfoList != null && in != null) {
			mInfoList.add(in);
		}
	}

	private static void delPosition(int position) {
		if (mInfoList != null) {
			mInfoList.remove(position);
		}
	}

	/**
	 * Throws on a position outside the list, so callers check for -1 first.
	 */
	private static MultiDownLoadDBHelper.Info getPosition(int position) {
		if (mInfoList == null) {
			return null;
		}
		return mInfoList.get(position);
	}

	/**
	 * A position or progress of 0 means keep the stored value, so DownloadError and DownloadPause,
	 * which pass progress 0, keep the last progress while the state changes.
	 */
	private static void updatePosition(String name, long position, int state,
			int progress) {
		int p = getPositionByName(name);
		if (p != -1) {
			MultiDownLoadDBHelper.Info in = getPosition(p);
			if (position != 0) {
				in.position = position;
			}
			in.state = state;
			if (progress != 0) {
				in.progress = progress;
			}
		}
	}

	/**
	 * Each record in state 1 or 2 is sent through startDownload with reflag false; when
	 * canDownload refuses, delayDownload moves that record to the end of mInfoList.
	 */
	private static void checkList() {
		if (mInfoList != null) {
			try {
				// a copy: a delayed entry is moved to the end of mInfoList while this loop runs
				ArrayList<MultiDownLoadDBHelper.Info> list = new ArrayList<MultiDownLoadDBHelper.Info>(mInfoList);
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).state == 1
							|| list.get(i).state == 2) {
						startDownload(list.get(i).id, list.get(i).name,
								list.get(i).url, list.get(i).appname,
								list.get(i).appicon,
								list.get(i).appsize,
								list.get(i).pkname, false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Updates each stored row by name with the in-memory position, state and progress, then closes
	 * the helper; rows with no list entry are left as they are.
	 */
	private static void updateListToDB() {
		if (mInfoList != null && mMultiDownloadDB != null) {
			for (int i = 0; i < mInfoList.size(); i++) {
				MultiDownLoadDBHelper.Info in = mInfoList.get(i);
				mMultiDownloadDB.updateStateMultiDownLoadRecord(in.name,
						in.position, in.state, in.progress);
			}
			mMultiDownloadDB.close();
		}
	}

	/**
	 * Clears both the table and the list.
	 */
	public static void removeAllRecord() {
		if (mMultiDownloadDB != null) {
			mMultiDownloadDB.delAllRecord();
		}
		if (mInfoList != null) {
			mInfoList.clear();
		}
		mMultiDownloadDB.close();
	}

	/**
	 * The helper is closed only when the name was also found in mInfoList.
	 */
	public static void removeRecordByName(String name) {
		if (mMultiDownloadDB != null) {
			mMultiDownloadDB.delMultiDownLoadRecord(name);
		}
		int position = getPositionByName(name);
		if (position != -1) {
			delPosition(position);
			mMultiDownloadDB.close();
		}
	}

	/**
	 * Asks the remote service on a worker thread for the reward for name and rewardType, then lets
	 * handler show and store it; failures are ignored.
	 */
	void addpoint(final String name,
			final RewardIntegralPlan.REWARD_TYPE rewardType) {
		new Thread() {
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					points = eps.updateIntegral(name, rewardType.getIndex());
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
				}
			};
		}.start();
	}

	/**
	 * Uploads a download record on a low-priority thread and passes the result to TaskManager; the
	 * user name is sent only when isOnLine is true, otherwise null.
	 */
	private void downloadSuccess(final int id, final String username,
			final boolean isOnLine) {
		new Thread() {
			public void run() {
				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				try {
					EasyPlayService easyplaySvr = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					if (easyplaySvr != null) {
						DownloadRecord dr = new DownloadRecord();
						dr.setAppId(id);
						dr.setDownloadTime(new Date(System.currentTimeMillis()));
						dr.setChannelId(MyApplication.CHANNEL_ID);
						dr.setPhoneType(Build.MODEL);
						dr.setNetType(MyApplication
								.getCurrentNetType(mContext));
						if (isOnLine) {
							dr.setUserName(username);
						} else {
							dr.setUserName(null);
						}
						dr.setUserId(TaskManager.getInstance(mContext)
								.getUserId());
						Result result = easyplaySvr
								.uploadDownloadRecord(dr);
						TaskManager.getInstance(mContext).updateTask(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();

	}

	// pkgADD's package name
	private void removeApkAfterInstall(String pkgName) {
		// Looks up the record by package name and deletes its file by record name; a missing
		// record throws inside the try and is printed.
		try {
			if (mMultiDownloadDB != null) {
				MultiDownLoadDBHelper.Info inf = mMultiDownloadDB
						.getDownLoadRecordListByPkgName(pkgName);
				MyApplication.deleteApk(inf.name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Package-added broadcasts carry a "package:" data URI, so the filter needs the package scheme
	 * or nothing matches.
	 */
	private void register() {
		try {
			IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
			filter.addDataScheme("package");
			receiver = new appChangedReceive();
			registerReceiver(receiver, filter);
			IntentFilter filter1 = new IntentFilter();
			filter1.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			netReceiver = new netChangedReceiver();
			registerReceiver(netReceiver, filter1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On an install or replace, deletes the downloaded file when the "removeafterinstall"
	 * preference is true, which is its default.
	 */
	private class appChangedReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Drops the eight characters of the "package:" prefix to leave the package name.
				String packageName = intent.getDataString().substring(8);
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
						|| intent.getAction().equals(
								Intent.ACTION_PACKAGE_REPLACED)) {
					if (AppPreferencesUtil.getBooleanPref(context,
							"removeafterinstall", true)) {
						removeApkAfterInstall(packageName);
					} else {
						mMultiDownloadDB
								.getDownLoadRecordListByPkgName(packageName);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On a connection that is available but not Wi-Fi, stops all downloads when any record is in
	 * state 1 or 2.
	 */
	private class netChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.isAvailable()) {
				// ConnectivityManager reports "WIFI" as the type name for Wi-Fi, so mobile data
				// and other types all take this branch.
				if (!activeNetInfo.getTypeName().contains("WIFI")) {
					int size = MultiDownloadService.getRunningDownload();
					if (mMultiDownloadItem != null && size > 0) {
						Toast.makeText(
								context,
								context.getResources().getString(
										MyApplication.getNewId("string",
												"wf_download_break")),
								Toast.LENGTH_SHORT).show();
						mMultiDownloadItem.stopAllDownload();
					}

				}
			}
		}

	}

	/**
	 * Adds an installed package to the "mygame" list only if it appears in the app list stored as
	 * JSON under "gamestat"/"statcontent" and is not this app itself.
	 */
	public void addtoMyGameList(String packageName) {
		Gson gson = new Gson();
		SharedPreferences prefs = getSharedPreferences("gamestat",
				Context.MODE_PRIVATE);
		String content = prefs.getString("statcontent", "");
		List<Application> listData = gson.fromJson(content,
				new TypeToken<List<Application>>() {
				}.getType());
		if (listData != null && listData.size() > 0) {
			List<GameInfor> list = new ArrayList<GameInfor>();
			PackageManager pManager = getPackageManager();
			// Only the keys are read below, so a package listed twice is checked once.
			HashMap<String, Integer> hm = new HashMap<String, Integer>();
			for (Application app : listData) {
				hm.put(app.getPackageName(), app.getId());
			}
			PackageInfo pak = null;
			try {
				pak = pManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (hm.containsKey(packageName)) {

				if (!packageName.equals("com.melvetro.gc")) {
					GameInfor info = new GameInfor();
					String strGameName = pManager.getApplicationLabel(
							pak.applicationInfo).toString();
					info.SetGameName(strGameName);
					info.SetPackageName(packageName);
					list.add(info);
				}
			}
			if (list != null && list.size() > 0) {
				String strNew = gson.toJson(list);
				String strOld = AppPreferencesUtil.getStringPref(mContext,
						"mygame", "");

				// An empty or "[]" stored list is replaced by the new JSON array.
				if (strOld.equals("") || strOld.equals("[]")) {
					AppPreferencesUtil.setStringPref(mContext, "mygame",
							strNew);
				} else {
					// Joins two JSON arrays as text: old "[a]" and new "[b]" become "[a" + "," +
					// "b]", that is "[a,b]".
					String str = strOld.substring(0,
							strOld.lastIndexOf("]"))
							+ ","
							+ strNew.substring(1);
					AppPreferencesUtil.setStringPref(mContext, "mygame", str);
				}
			}

		}
	}

	/**
	 * Counts records in states 1 and 2; each query flushes mInfoList to the database first.
	 */
	public static int getRunningDownload() {
		ArrayList<MultiDownLoadDBHelper.Info> List1 = getDownloadInfoByState(1);
		ArrayList<MultiDownLoadDBHelper.Info> List2 = getDownloadInfoByState(2);
		return List1.size() + List2.size();
	}

	/**
	 * Paused here means states 3 and 5.
	 */
	public static int getPausedDownload() {
		ArrayList<MultiDownLoadDBHelper.Info> List1 = getDownloadInfoByState(3);
		ArrayList<MultiDownLoadDBHelper.Info> List2 = getDownloadInfoByState(5);
		return List1.size() + List2.size();
	}

	/**
	 * Finished records whose package is already installed are not counted, for example three
	 * finished with one installed gives 2.
	 */
	public static int getFinishedDownload() {
		ArrayList<MultiDownLoadDBHelper.Info> List1 = getDownloadInfoByState(4);
		int num = List1.size();
		for (MultiDownLoadDBHelper.Info ii : List1) {
			if (MyApplication.judgeInstalled(ii.pkname, mContext)) {
				num -= 1;
			}
		}
		return num;
	}

	/**
	 * Notification 1000 is hidden when nothing is running or paused; otherwise the title shows the
	 * running count, the paused count, or both, and tapping opens DownloadManagerActivity.
	 */
	public static void showRunningNote() {
		if ((getRunningDownload() + getPausedDownload()) <= 0) {
			notificationMgr.hideNotification(1000);
		} else {
			String title = mContext.getResources().getString(
					MyApplication.getNewId("string", "wf_app_name"));
			if (getRunningDownload() > 0 && getPausedDownload() > 0) {
				title = getRunningDownload()
						+ mContext.getResources().getString(
								MyApplication.getNewId("string",
										"wf_download_note_running"))
						+ ", "
						+ getPausedDownload()
						+ mContext.getResources().getString(
								MyApplication.getNewId("string",
										"wf_download_note_paused"));
			} else if (getRunningDownload() == 0 && getPausedDownload() > 0) {
				title = getPausedDownload()
						+ mContext.getResources().getString(
								MyApplication.getNewId("string",
										"wf_download_note_paused"));
			} else if (getRunningDownload() > 0 && getPausedDownload() == 0) {
				title = getRunningDownload()
						+ mContext.getResources().getString(
								MyApplication.getNewId("string",
										"wf_download_note_running"));
			}
			String content = mContext.getResources().getString(
					MyApplication.getNewId("string", "wf_download_goto_manager"));
			Class<?> activity = DownloadManagerActivity.class;
			notificationMgr.showNotification(title, content, activity,
					1000);
		}
	}

	/**
	 * Refreshes notification 1000 first, then shows the finished count as notification 2000.
	 */
	public static void showFinishedNote() {
		showRunningNote();
		String title = getFinishedDownload()
				+ mContext.getResources().getString(
						MyApplication.getNewId("string",
								"wf_download_note_finished"));
		String content = mContext.getResources().getString(
				MyApplication.getNewId("string", "wf_download_goto_manager"));
		Class<?> activity = DownloadManagerActivity.class;
		notificationMgr.showNotification(title, content, activity,
				2000);
	}

	/**
	 * Receives events from MultiDownloadItem, keeps mInfoList and the database in step, and
	 * forwards each event to mCb when one is set.
	 */
	class ServiceDownloadCb implements MultiDownloadItem.DownloadItemCb {

		public void DownloadError(String name) {
			updatePosition(name, 0,
					3, 0);
			updateListToDB();
			if (mCb != null) {
				mCb.DownloadError(name);
			}

			startDelayDownload();
		}

		/**
		 * Marks the record finished at 100 and frees a place for the next waiting record before
		 * the install and the reports below.
		 */
		public void DownloadFinish(String name) {
			updatePosition(name, 0,
					4, 100);
			updateListToDB();
			startDelayDownload();
			// Only names ending in ".apk", in any case, start an install; names built by
			// startDownLoadList always do.
			if (name.toLowerCase().endsWith(".apk")) {
				MyApplication.startInstall(name, mContext);
			}
			MultiDownLoadDBHelper.Info ii = MultiDownloadService
					.getDownloadInfoByName(name);
			try {
				if (MainActivity.tau != null) {
					MainActivity.tau.updateDownload(Integer.valueOf(ii.id + ""));
				}
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}
			String username = UserPreferenceUtil.getStringPref(mContext,
					"username", "");
			boolean isOnLine = UserPreferenceUtil.getBooleanPref(mContext,
					"isonline", false);
			// The id is cast from long to int for the upload record.
			downloadSuccess((int) ii.id, username, isOnLine);
			if (mCb != null) {
				mCb.DownloadFinish(name);
			}
			showFinishedNote();
		}

		public void DownloadStart(String name) {
		}

		/**
		 * Every progress report sets state 2 in memory only; the database sees it at the next
		 * flush.
		 */
		public void DownloadUpdate(String name, int pro, long position) {
			updatePosition(name, position,
					2, pro);
			if (mCb != null) {
				mCb.DownloadUpdate(name, pro, position);
			}
		}

		public void DownloadPause(String name, long position) {
			updatePosition(name, position,
					3, 0);
			updateListToDB();
			startDelayDownload();
		}

		/**
		 * Called when all downloads have paused; stops the service only after
		 * StopMultiDownloadService set mStopFlag.
		 */
		public void AllPause() {
			updateListToDB();
			if (mStopFlag) {
				MultiDownloadService.this.stopSelf();
			}
			if (mCb != null) {
				mCb.AllPause();
			}
		}

		/**
		 * Takes the first state-6 row from the database and starts it with reflag true, which
		 * replaces the row with a new one in state 1; if canDownload still refuses, it is moved
		 * back to state 6.
		 */
		public void startDelayDownload() {
			try {
				if (mMultiDownloadDB != null) {
					List<MultiDownLoadDBHelper.Info> list = mMultiDownloadDB
							.getDownLoadRecordListByState(6);
					if (list.size() > 0) {
						MultiDownLoadDBHelper.Info in = list.get(0);
						startDownload(in.id, in.name, in.url, in.appname,
								in.appicon, in.appsize, in.pkname, true);
					}
				}
				mMultiDownloadDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
