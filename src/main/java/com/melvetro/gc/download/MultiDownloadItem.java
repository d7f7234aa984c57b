/*
 * Runs each download on its own DownloadThread, keyed by file name in mThreads. mThreads is the
 * shared state, guarded by synchronizing on the map. A thread requests the URL, with a Range
 * header when resuming, and writes into the file from the resume offset. Whenever the percent
 * changes it records position, state 2 and percent in MultiDownLoadDBHelper. All callbacks are
 * posted to the main looper. stopDownload only sets a flag. The thread notices it between reads,
 * removes itself from the map and reports PAUSE, FINISH or ERROR, then AllPause once no thread is
 * left. Callers check canDownload against MAX_DOWNLOAD before starting.
 */
package com.melvetro.gc.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melvetro.gc.utils.MyApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 多任务下载：每个文件一个线程，HTTP Range 断点续传，进度写入数据库，回调在主线程执行。
 */
public class MultiDownloadItem {
	/** 同时下载的最大个数 */
	private static final int MAX_DOWNLOAD = 2;
	/**
	 * Result codes that a finished thread hands to post.
	 */
	private static final int FINISH = 0;
	private static final int PAUSE = 1;
	private static final int ERROR = 2;
	private DownloadItemCb mCb;
	private MultiDownLoadDBHelper mDB;
	/**
	 * Bound to the main looper, so every mCb call runs on the UI thread whichever thread posts it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private HashMap<String, DownloadThread> mThreads = new HashMap<String, DownloadThread>();

	public interface DownloadItemCb {
		public void DownloadStart(String name);

		public void DownloadUpdate(String name, int progress, long position);

		public void DownloadPause(String name, long position);

		public void DownloadFinish(String name);

		public void DownloadError(String name);

		public void AllPause();
	}

	public MultiDownloadItem(Context context, DownloadItemCb cb) {
		mCb = cb;
		mDB = new MultiDownLoadDBHelper(context);
	}

	public boolean canDownload() {
		synchronized (mThreads) {
			return mThreads.size() < MAX_DOWNLOAD;
		}
	}

	/**
	 * @param dir 保存目录，null 时存到下载目录
	 * @param position 已下载的字节数，从这里续传
	 */
	public void startDownload(String name, String url, String dir, long position) {
		synchronized (mThreads) {
			DownloadThread old = mThreads.get(name);
			// A live, unstopped thread for the same name makes this call do nothing. A stopped one
			// is replaced, and the old thread later finds it is no longer the map entry and skips
			// its callbacks.
			if (old != null && !old.stopped) {
				return;
			}
			DownloadThread t = new DownloadThread(name, url,
					dir != null ? dir : MyApplication.DOWNLOAD_PATH, position);
			mThreads.put(name, t);
			t.start();
		}
	}

	public void stopDownload(String name) {
		synchronized (mThreads) {
			DownloadThread t = mThreads.get(name);
			if (t != null) {
				t.stopped = true;
			}
		}
	}

	public void stopAllDownload() {
		synchronized (mThreads) {
			for (DownloadThread t : mThreads.values()) {
				t.stopped = true;
			}
			// With nothing running, no thread will post, so AllPause is sent from here. Otherwise
			// it follows the last thread's result.
			if (mThreads.isEmpty()) {
				mHandler.post(new Runnable() {
					public void run() {
						mCb.AllPause();
					}
				});
			}
		}
	}

	/** 在主线程回调结果，全部停止后再回调 AllPause */
	private void post(final int result, final String name, final long position) {
		mHandler.post(new Runnable() {
			public void run() {
				if (result == FINISH) {
					mCb.DownloadFinish(name);
				} else if (result == PAUSE) {
					mCb.DownloadPause(name, position);
				} else {
					mCb.DownloadError(name);
				}
				// Checked on the main thread after the result callback, so AllPause fires only
				// when the map is empty at that moment.
				synchronized (mThreads) {
					if (!mThreads.isEmpty()) {
						return;
					}
				}
				mCb.AllPause();
			}
		});
	}

	class DownloadThread extends Thread {
		volatile boolean stopped = false;
		private String name;
		private String url;
		private String dir;
		private long position;

		DownloadThread(String name, String url, String dir, long position) {
			this.name = name;
			this.url = url;
			this.dir = dir;
			this.position = position;
		}

		public void run() {
			int result = ERROR;
			HttpURLConnection conn = null;
			RandomAccessFile file = null;
			try {
				mHandler.post(new Runnable() {
					public void run() {
						mCb.DownloadStart(name);
					}
				});
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				// Example: resuming at 1000 bytes sends Range: bytes=1000-.
				if (position > 0) {
					conn.setRequestProperty("Range", "bytes=" + position + "-");
				}
				int code = conn.getResponseCode();
				// 200 means the whole file is coming, so position resets and the file is cut to 0
				// below. 206 keeps the offset. Any other code throws and ends as ERROR.
				if (code == HttpURLConnection.HTTP_OK) {
					// 服务器不支持断点续传，从头下载
					position = 0;
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code + " " + url);
				}
				long length = conn.getContentLength();
				// For a 206 reply the content length is only the remainder, so total is the full
				// size. Example: position 1000 plus 4000 gives 5000. An unknown length gives -1,
				// and progress then stays 0.
				long total = length < 0 ? -1 : position + length;
				new File(dir).mkdirs();
				file = new RandomAccessFile(new File(dir, name), "rw");
				// Cuts off any bytes past the resume point before writing continues from there.
				file.setLength(position);
				file.seek(position);
				InputStream in = conn.getInputStream();
				byte[] buffer = new byte[8192];
				int len = 0;
				int last = -1;
				while (!stopped && (len = in.read(buffer)) != -1) {
					file.write(buffer, 0, len);
					position += len;
					int pro = total > 0 ? (int) (position * 100 / total) : 0;
					// The database write and the UI post happen only when the whole percent
					// changes. Example: 2500 of 5000 bytes is 50, and further reads stay silent
					// until 51.
					if (pro != last) {
						last = pro;
						mDB.updateStateMultiDownLoadRecord(name, position, 2, pro);
						final long pos = position;
						mHandler.post(new Runnable() {
							public void run() {
								mCb.DownloadUpdate(name, pro, pos);
							}
						});
					}
				}
				in.close();
				// len is -1 only when the stream ended. Leaving the loop through stopped gives
				// PAUSE instead.
				result = len == -1 ? FINISH : PAUSE;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (file != null) {
						file.close();
					}
				} catch (IOException e) {
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			// Closes the shared helper; the next record call from any thread reopens it.
			mDB.close();
			synchronized (mThreads) {
				// 暂停中又被重新开始的，结果由新线程回调
				if (mThreads.get(name) != this) {
					return;
				}
				mThreads.remove(name);
			}
			post(result, name, position);
		}
	}
}
