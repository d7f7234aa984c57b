/*
 * Checks a remote version list against the installed versionCode and tells the user when a newer
 * build exists. Each checkVersion variant starts a background thread that refreshes mServer from
 * EasyPlayService, downloads mServer plus "version.json" as a JSON array, and scans it in
 * parseServerVer. The result goes back as a message to handler. The in-app path (UPDATE_*_IN)
 * shows a dialog whose yes button opens UpdateActivity with mServer, while the other path
 * (UPDATE_*_OUT) posts a notification with mMessage. The static updateDescriptions and the
 * instance fields carry parse results from the worker thread to handler.
 */
package com.melvetro.gc.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.melvetro.gc.activity.UpdateActivity;
import com.melvetro.gc.http.Response;
import com.melvetro.gc.http.ResponseException;
import com.melvetro.gc.widget.CustomDialog;
import com.game.gc.R;
import com.privaria.easyplay.service.EasyPlayService;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionUtils {
	/**
	 * Set by parseServerVer to the descriptionArray of the last newer entry it reads, and read by
	 * queryUpdate to build the dialog text; it stays null until an update has been found.
	 */
	public static JSONArray updateDescriptions = null;
	/**
	 * The _IN codes answer the dialog-based check with or without an update, and the _OUT codes
	 * answer the notification-based check.
	 */
	private static final int UPDATE_YES_IN = 0;

	private static final int UPDATE_NO_IN = 1;

	private static final int UPDATE_YES_OUT = 2;

	private static final int UPDATE_NO_OUT = 3;

	/**
	 * Filled by getServerVer and read by parseServerVer only after that fetch succeeded, which
	 * canUpdate ensures.
	 */
	private JSONArray mVersionJSONArray = null;

	private boolean mHaveNewVersion = false;

	/**
	 * Holds updateContent of the last newer entry, and keeps its old value when that key is
	 * missing.
	 */
	private String mMessage = "";

	/**
	 * Context of the most recent checkVersion call, used by handler for dialogs, notifications and
	 * activity starts.
	 */
	private Context context;

	/**
	 * canUpdate appends "version.json" directly, so a value without a trailing slash is joined
	 * with no separator.
	 */
	public static String mServer = "http://203.0.113.42/update/510001/";

	/**
	 * Lazily creates the shared instance on the first call; handler is built at that moment, so it
	 * binds to the Looper of the thread that made that call.
	 */
	public static VersionUtils getInstance() {
		if (instance == null) {
			instance = new VersionUtils();
		}
		return instance;
	}

	private static VersionUtils instance;

	private LoadingDialogUtil ldu;

	/**
	 * When isSilence is true, the loading dialog and the no-update dialog are both skipped, so the
	 * user sees something only when an update exists.
	 */
	public void checkVersion(final Context context, final boolean isSilence) {
		// 是否静默检查的。
		if (!isSilence) {
			ldu = new LoadingDialogUtil(context);
			ldu.show(R.string.wf_checking);
		}
		// Stored before the thread starts so handler can use it when the reply arrives.
		this.context = context;
		new Thread() {
			public void run() {
				// The address is refreshed first because canUpdate builds its URL from mServer.
				getServerAddress();
				if (canUpdate(context)) {
					handler.sendEmptyMessage(UPDATE_YES_IN);
				} else {
					if (!isSilence) {
						handler.sendEmptyMessage(UPDATE_NO_IN);
					}
				}
			}
		}.start();
	}

	Handler handler = new Handler() {

		// Runs on the handler's Looper thread, so dialogs and notifications are created there and
		// not on the worker thread.
		public void handleMessage(Message msg) {
			try {
				// The loading dialog is hidden for every reply, whichever case follows.
				if (ldu != null) {
					ldu.hide();
				}
				if (msg.what == UPDATE_YES_IN) {
					queryUpdate(true);
				} else if (msg.what == UPDATE_NO_IN) {
					queryUpdate(false);
				} else if (msg.what == UPDATE_YES_OUT) {
					new NotificationMgr(context)
							.showUpdateNotification(mMessage);
				} else if (msg.what == UPDATE_NO_OUT) {
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * Replaces mServer with the address EasyPlayService reports for MyApplication.CHANNEL_ID. A
	 * null address falls back to the built-in default, and an exception leaves the previous value
	 * in place.
	 */
	private void getServerAddress() {
		try {
			EasyPlayService eps = EasyPlayService
					.getEasyPlayService(MyApplication.CHANNEL_ID);
			mServer = eps.getUpdateAddress();
			if (mServer == null) {
				mServer = "http://203.0.113.42/update/510001/";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When ret is true, builds a yes/no dialog whose text is the update descriptions, one per
	 * line; for example, "Fix A" and "Add B" give "Fix A\nAdd B". When ret is false, builds a
	 * single OK dialog saying the app is current.
	 */
	private void queryUpdate(boolean ret) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
		if (ret) {
			customBuilder.setTitle(MyApplication.getNewId("string", "wf_note")
					.intValue());
			// An empty array makes getJSONObject(0) throw, and the catch then leaves the dialog
			// without a message.
			if (updateDescriptions != null) {
				try {
					StringBuffer updateInfor=new StringBuffer();
					updateInfor.append(updateDescriptions.getJSONObject(0).getString(
							"description"));
					for(int kk=1;kk<updateDescriptions.length();kk++){
						updateInfor.append("\n");
						updateInfor.append(updateDescriptions.getJSONObject(kk).getString(
								"description"));
					}
					customBuilder.setMessage(updateInfor.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			customBuilder.setPositiveButton(
					MyApplication.getNewId("string", "wf_yes").intValue(),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Dismisses first, then opens UpdateActivity with mServer under the
							// key "server" when external storage is mounted; otherwise only a
							// toast is shown.
							dialog.dismiss();
							// 要进行软件的升级，将服务地址传给升级界面
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								Intent intent = new Intent(context,
										UpdateActivity.class);
								intent.putExtra("server", mServer);
								context.startActivity(intent);
							} else {
								Toast.makeText(
										context,
										MyApplication.getNewId("string",
												"wf_no_sdcard").intValue(),
										Toast.LENGTH_LONG).show();
							}
						}
					});
			customBuilder.setNegativeButton(MyApplication.getNewId("string",
					"wf_no").intValue(),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		} else {
			customBuilder.setTitle(
					MyApplication.getNewId("string", "wf_update_latest")
							.intValue()).setPositiveButton(
					MyApplication.getNewId("string", "wf_ok").intValue(),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}

		Dialog dialog = customBuilder.create();
		dialog.show();
	}

	/**
	 * The && short-circuits, so parseServerVer, which reads mVersionJSONArray, runs only after
	 * getServerVer has stored a fresh array; any failed step gives false.
	 */
	public boolean canUpdate(Context context) {

		String url = mServer + "version.json";
		return getServerVer(url) && parseServerVer(context);
	}

	/**
	 * True only when the request returned status 200 and the body parsed as a JSON array; a
	 * ResponseException is swallowed and reported as false.
	 */
	private boolean getServerVer(String url) {

		boolean flag = false;
		Response response = httpGetResponse(url);
		if (response != null) {
			try {
				mVersionJSONArray = response.asJSONArray();
				if (mVersionJSONArray != null) {
					flag = true;
				}
			} catch (ResponseException e) {

			}
		}
		return flag;
	}

	/**
	 * Returns whether any entry's verCode exceeds the installed versionCode. For example, with
	 * installed version 5 and entries 4, 6 and 7, entry 4 is skipped and entries 6 and 7 are
	 * taken, so updateDescriptions and mMessage come from 7 and the result is true. A missing
	 * verCode, verName or descriptionArray in any entry makes the whole result false.
	 */
	private boolean parseServerVer(Context context) {
		int currentVerCode = getVerCode(context);
		// A value of -1 from getVerCode means the package info could not be read, so no comparison
		// is possible.
		if (currentVerCode < 0) {
			return false;
		}
		// Reset on every call so that a result from an earlier check cannot carry over.
		mHaveNewVersion = false;
		StringBuffer stringbuffer = new StringBuffer();
		int length = mVersionJSONArray.length();
		stringbuffer.append(context.getResources().getText(
				MyApplication.getNewId("string", "wf_current_version")
						.intValue()));
		stringbuffer.append(getVerName(context));
		stringbuffer.append("\n\n");
		for (int i = 0; i < length; i++) {
			try {
				JSONObject jsonObject = mVersionJSONArray.getJSONObject(i);
				if (jsonObject == null) {
					return false;
				}
				int verCode = jsonObject.getInt("verCode");
				if (verCode > currentVerCode) {
					if (!mHaveNewVersion) {
						mHaveNewVersion = true;
					}

					String verName = jsonObject.getString("verName");
					JSONArray jsonArray = jsonObject
							.getJSONArray("descriptionArray");
					updateDescriptions = jsonArray;

					try {
						mMessage = jsonObject.getString("updateContent");
					} catch (Exception e) {
						e.printStackTrace();
					}

					StringBuffer desStringBuffer = new StringBuffer(); // 更新描述buffer
					if (jsonArray != null) {
						// Numbers each description from 1, e.g. "1 Fix A\n2 Add B\n".
						for (int j = 0; j < jsonArray.length(); j++) {
							desStringBuffer.append(j + 1).append(" ");
							desStringBuffer
									.append(jsonArray.getJSONObject(j)
											.getString("description"));
							desStringBuffer.append("\n");
						}
					} 
					stringbuffer.append(context.getResources().getText(
							MyApplication.getNewId("string", "wf_new_version")
									.intValue()));
					stringbuffer.append(verName);
					stringbuffer.append("\n");
					stringbuffer.append(desStringBuffer);

				} else {
					// the current or an older version: a newer one may still follow
					continue;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}

		return mHaveNewVersion;
	}

	/**
	 * Returns null for any status other than 200 and for protocol or I/O failures, so callers only
	 * need a null check.
	 */
	private Response httpGetResponse(String url) {

		Response res = null;

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);

		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();

			if (statusCode == 200) {
				res = new Response(httpResponse);
			}
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		}

		return res;
	}

	/**
	 * Compares by versionCode rather than versionName, and returns -1 when the package is not
	 * found.
	 */
	public int getVerCode(Context context) {
		int verCode = -1;
		try {
			// 获取版本号，比较要的是发布的时候更新的版本号是否超过本地版本号，不是versionName的比较。
			verCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verCode;
	}

	/**
	 * Returns an empty string when the package is not found.
	 */
	public String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verName;
	}

	/**
	 * Notification variant: it shows no loading dialog and always sends a reply message, but only
	 * UPDATE_YES_OUT leads to a visible result.
	 */
	public void checkVersion(final Context context) {

		this.context = context;

		new Thread() {
			public void run() {
				getServerAddress();

				if (canUpdate(context)) {
					handler.sendEmptyMessage(UPDATE_YES_OUT);
				} else {
					handler.sendEmptyMessage(UPDATE_NO_OUT);
				}
			}
		}.start();
	}
}
