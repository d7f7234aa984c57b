/*
 * Loads images from URLs off the UI thread, using two cache levels: a per-instance map of soft
 * references to Drawables, then files named after the URL in mDownloadDirImage. loadDrawable
 * answers from memory at once or queues work on a three-thread pool. That work reads the file
 * cache or else downloads and writes the file, then decodes, stores the result in memory and posts
 * the callback to the main looper. changeToBitMap keeps a separate soft cache of converted Bitmaps
 * under keys the caller chooses.
 */
package com.melvetro.gc.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.melvetro.gc.utils.task.CanvasMethod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步加载网络图片：内存缓存（软引用）+ 文件缓存，加载完成后在UI线程回调
 */
public class ImageLoader {
	// 存储卡根目录，启动页扫描到的SD卡会覆盖它
	public static String IMG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	// 图片文件缓存目录
	public static String mDownloadDirImage = IMG_PATH + "/weifengGC/image/";

	/**
	 * Soft references let the garbage collector drop entries under memory pressure, so a hit needs
	 * both an entry and a non-null get().
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
	// 后台线程设为守护线程，不拖住进程退出
	private ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread created the
	 * loader.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader() {
		// mDownloadDirImage is static and read by getCacheFile, so rebuilding it here picks up an
		// IMG_PATH changed after class loading; the change affects every instance.
		mDownloadDirImage = IMG_PATH + "/weifengGC/image/";
	}

	/**
	 * 已缓存时直接返回图片；否则返回null，后台加载后在UI线程回调（失败时不回调）
	 */
	public Drawable loadDrawable(final ImageView imageView, final String imageUrl,
			final ImageCallback callback) {
		if (imageUrl == null || imageUrl.length() == 0) {
			return null;
		}
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		executor.execute(new Runnable() {
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				// A failed download or undecodable data is neither cached nor reported, so the
				// callback never fires for that request.
				if (drawable == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				// The ImageView and URL are passed back unchanged so the callback can tell which
				// request finished.
				handler.post(new Runnable() {
					public void run() {
						if (callback != null) {
							callback.iamgeLoaded(imageView, drawable, imageUrl);
						}
					}
				});
			}
		});
		return null;
	}

	/**
	 * 先读文件缓存，没有再从网络下载并存入文件
	 */
	private Drawable loadImageFromUrl(String imageUrl) {
		byte[] data = getImageByteArrayFromFile(imageUrl);
		if (data == null) {
			data = download(imageUrl);
			if (data == null) {
				return null;
			}
			// Only freshly downloaded bytes are written to the file cache; bytes that were read
			// from the file are not written back.
			saveFile(imageUrl, data);
		}
		return Drawable.createFromStream(new ByteArrayInputStream(data), imageUrl);
	}

	private byte[] download(String imageUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 yields null, and so does any exception, which is printed.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readAll(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Copies the stream into memory in 4 KB chunks and always closes it, also on failure, so
	 * callers need not close it.
	 */
	private static byte[] readAll(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	// 缓存文件名取自整个地址，不同主机的同名图片不会冲突
	private static File getCacheFile(String imageUrl) {
		return new File(mDownloadDirImage, imageUrl.replaceAll("[^a-zA-Z0-9.]", "_"));
	}

	private void saveFile(String imageUrl, byte[] data) {
		FileOutputStream out = null;
		try {
			File dir = new File(mDownloadDirImage);
			if (!dir.exists()) {
				// mkdirs also creates missing parent folders. Its result is not checked, so a
				// failure shows up as an exception from the FileOutputStream.
				dir.mkdirs();
			}
			out = new FileOutputStream(getCacheFile(imageUrl));
			out.write(data);
		} catch (Exception e) {
			// 没有存储卡时只用内存缓存
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读取已缓存的图片文件原始字节（GIF由GifView自己解码），没有时返回null
	 */
	public byte[] getImageByteArrayFromFile(String imageUrl) {
		// Gives the raw cached bytes without decoding them and never touches the network.
		File file = getCacheFile(imageUrl);
		if (!file.exists()) {
			return null;
		}
		try {
			return readAll(new FileInputStream(file));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Drawable转Bitmap，按key缓存
	 */
	public Bitmap changeToBitMap(String key, Drawable drawable) {
		// Lookup, conversion and insertion all run under the lock, so a key is converted at most
		// once while its Bitmap stays reachable.
		synchronized (bitmapCache) {
			SoftReference<Bitmap> ref = bitmapCache.get(key);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
			Bitmap bitmap = CanvasMethod.drawableTobitmap(drawable);
			if (bitmap != null) {
				bitmapCache.put(key, new SoftReference<Bitmap>(bitmap));
			}
			return bitmap;
		}
	}

	/**
	 * Implemented by callers of loadDrawable and invoked on the main thread.
	 */
	public interface ImageCallback {
		public void iamgeLoaded(ImageView imageView, Drawable imageDrawable, String imageUrl);
	}
}
