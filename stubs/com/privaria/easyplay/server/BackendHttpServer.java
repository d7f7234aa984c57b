/*
 * Stand-in for the web side of the EasyPlay server (its pictures, APK files, the ads layout and the
 * update feed), which cannot be had. It listens on 127.0.0.1 at the JVM's proxy port
 * (-Dhttp.proxyPort, 18089 when unset), so the fixed 203.0.113.x addresses of the app reach it
 * through the proxy setting; it answers by the PATH of the (absolute) request URI:
 *   /layout/main.json   the ads layout of the first tab (from seed.json, GB2312)
 *   *.apk               a zip of 64 KB made from the path, honouring "Range: bytes=N-"
 *                       (404 for /files/<id>.apk when no app of the catalogue has that id)
 *   other paths         the file www/<path> beside this class (update/version.json, pages/guide.html)
 *   *.png, *.jpg, *.gif www/default.png when there is no such file
 *   anything else       404
 * The pay server's stand-in (PaySoapServer) answers its SOAP path on the same server.
 */
package com.privaria.easyplay.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendHttpServer {

	private static final String ROOT = "/com/privaria/easyplay/server/www";

	private static final String KEY = "easyplay.backend.http";
	private static final String OWNER = "easyplay.backend.http.owner";

	public static int port() {
		return Integer.getInteger("http.proxyPort", 18089);
	}

	/**
	 * Starts the server, or takes it over. One server serves the JVM: a host that loads this class
	 * again in another class loader (Robolectric's sandbox beside the plain JVM) finds it in the
	 * system properties, and the loader that called last answers with its own state.
	 */
	public static synchronized void start() {
		HttpServer s = (HttpServer) System.getProperties().get(KEY);
		if (s != null && System.getProperties().get(OWNER) == BackendHttpServer.class) {
			return;
		}
		try {
			if (s == null) {
				s = create();
				System.getProperties().put(KEY, s);
			} else {
				s.removeContext("/");
				s.removeContext(PaySoapServer.PATH);
			}
			s.createContext("/", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					serve(ex);
				}
			});
			s.createContext(PaySoapServer.PATH, new PaySoapServer());
			System.getProperties().put(OWNER, BackendHttpServer.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	private static HttpServer create() throws IOException, InterruptedException {
		final HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
		s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend-http");
				t.setDaemon(true);
				return t;
			}
		}));
		// the dispatcher thread takes its daemon flag from the thread that starts it
		Thread starter = new Thread() {
			public void run() {
				s.start();
			}
		};
		starter.setDaemon(true);
		starter.start();
		starter.join();
		return s;
	}

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String lower = path.toLowerCase();
		byte[] body = null;
		String type = URLConnection.guessContentTypeFromName(lower);
		if (path.equals("/layout/main.json")) {
			body = EasyPlayBackend.layout();
			type = "application/json; charset=GB2312";
		} else if (lower.endsWith(".apk")) {
			Matcher m = Pattern.compile("/files/(\\d+)\\.apk").matcher(path);
			body = m.matches() && !EasyPlayBackend.hasApp(Integer.parseInt(m.group(1))) ? null : apk(path);
			type = "application/vnd.android.package-archive";
		} else {
			body = read(ROOT + path);
			if (body == null && lower.matches(".*\\.(png|jpe?g|gif)")) {
				body = read(ROOT + "/default.png");
				type = "image/png";
			}
		}
		ex.getRequestBody().close();
		if (body == null) {
			send(ex, 404, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		int from = 0;
		int to = body.length - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split("-", -1);
			from = Integer.parseInt(r[0].trim());
			if (r.length > 1 && r[1].trim().length() > 0) {
				to = Math.min(to, Integer.parseInt(r[1].trim()));
			}
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
				send(ex, 416, new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
			byte[] part = new byte[to - from + 1];
			System.arraycopy(body, from, part, 0, part.length);
			send(ex, 206, part);
			return;
		}
		send(ex, 200, body);
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static byte[] read(String resource) throws IOException {
		InputStream in = BackendHttpServer.class.getResourceAsStream(resource);
		if (in == null) {
			return null;
		}
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	/** 64 KB of zip (more than a downloader reads at once), the same bytes for the same path on every call. */
	private static byte[] apk(String path) throws IOException {
		// Unlike the game packages the real server serves, this zip holds only a text manifest and
		// random filler, so no device can install it.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bo);
		ZipEntry manifest = new ZipEntry("AndroidManifest.xml");
		manifest.setTime(315532800000L);
		zip.putNextEntry(manifest);
		zip.write(("placeholder package " + path).getBytes("UTF-8"));
		ZipEntry dex = new ZipEntry("classes.dex");
		dex.setTime(315532800000L);
		zip.putNextEntry(dex);
		byte[] filler = new byte[64 * 1024];
		new Random(path.hashCode()).nextBytes(filler);
		zip.write(filler);
		zip.close();
		return bo.toByteArray();
	}
}
