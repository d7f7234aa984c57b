/*
 * Downloads the app's update package in the background and hands it to the system installer when
 * done. onStartCommand starts one MultiDownloadItem through downloadUpdate. Its callback is an
 * UpdateCb subclass that installs the package and stops the service on success, or shows a toast
 * and stops on error. getUpdateFile fixes the target path, and both the download folder and
 * installUpdate use it, so the two always agree.
 */
package com.melvetro.gc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.melvetro.gc.download.MultiDownloadItem;
import com.melvetro.gc.utils.Common;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.VersionUtils;

import java.io.File;

/**
 * 后台下载新版本（升级通知点击后启动），下载完成后安装。
 * 升级包是更新服务器地址下的 Common.UPDATE_APK_NAME，存到外部存储的 Common.UPDATE_DOWNLOAD_FOLDER。
 */
public class DownloadService extends Service {
	private MultiDownloadItem mItem = null;

	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// Stops a second start command from launching a parallel download of the same file while
		// one is running.
		if (mItem == null) {
			mItem = downloadUpdate(this, VersionUtils.mServer,
					new UpdateCb(this) {
						public void DownloadFinish(String name) {
							// installUpdate only sends the installer intent, so the service can
							// stop right after it.
							installUpdate(DownloadService.this);
							stopSelf();
						}

						public void DownloadError(String name) {
							super.DownloadError(name);
							stopSelf();
						}
					});
		}
		// The system does not recreate this service after killing it, so an interrupted download
		// is not restarted automatically.
		return START_NOT_STICKY;
	}

	/**
	 * 从 server 下载升级包，进度和结果交给 cb（主线程）
	 */
	public static MultiDownloadItem downloadUpdate(Context context,
			String server, MultiDownloadItem.DownloadItemCb cb) {
		// The item is built on the application context so it does not hold the caller, which may
		// stop before the download ends. The URL is server followed by the package name, and the
		// file goes into the parent folder of getUpdateFile.
		MultiDownloadItem item = new MultiDownloadItem(
				context.getApplicationContext(), cb);
		item.startDownload(Common.UPDATE_APK_NAME, server
				+ Common.UPDATE_APK_NAME, getUpdateFile().getParent(), 0);
		return item;
	}

	public static File getUpdateFile() {
		return new File(new File(Environment.getExternalStorageDirectory(),
				Common.UPDATE_DOWNLOAD_FOLDER), Common.UPDATE_APK_NAME);
	}

	public static void installUpdate(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(getUpdateFile()),
				"application/vnd.android.package-archive");
		// This flag is needed because the method may be called from a Service, which has no task
		// to start an Activity in.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 升级下载的回调，出错时提示
	 */
	public static class UpdateCb implements MultiDownloadItem.DownloadItemCb {
		private Context context;

		public UpdateCb(Context context) {
			this.context = context;
		}

		public void DownloadStart(String name) {
		}

		public void DownloadUpdate(String name, int progress, long position) {
		}

		public void DownloadPause(String name, long position) {
		}

		public void DownloadFinish(String name) {
		}

		/**
		 * Only the error case shows anything; the other callbacks are empty so that subclasses
		 * override just what they need.
		 */
		public void DownloadError(String name) {
			Toast.makeText(context, MyApplication.getNewId("string", "wf_download_again"),
					Toast.LENGTH_LONG).show();
		}

		public void AllPause() {
		}
	}
}
