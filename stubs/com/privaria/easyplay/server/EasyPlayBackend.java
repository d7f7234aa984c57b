/*
 * Stand-in for the EasyPlay server, which cannot be had. It answers, in this JVM, every remote
 * method the app calls through XMPPTransportSE, by method name and argument count, with the reply
 * forms EasyPlayService decodes. Its catalogue comes from seed.json beside this class; users,
 * sessions, comments, dings, downloads, points, trades, draws, check-ins, task progress, joins,
 * feedback and shares are kept in memory while the JVM runs. A run or test pushes notices with
 * pushNotice and forceLogout. A test makes a remote method's calls throw, as a lost connection
 * does, with failing, or its next call answer null, as a server with no answer does, with failNext.
 */
package com.privaria.easyplay.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privaria.easyplay.bean.ActivityNotification;
import com.privaria.easyplay.bean.v1_9_3.Activity;
import com.privaria.easyplay.bean.v1_9_3.AppType;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.bean.v1_9_3.Comment;
import com.privaria.easyplay.bean.v1_9_3.GuessYouLike;
import com.privaria.easyplay.bean.v1_9_3.News;
import com.privaria.easyplay.bean.v1_9_3.Prize;
import com.privaria.easyplay.bean.v1_9_3.Recommend;
import com.privaria.easyplay.bean.v1_9_3.Result;
import com.privaria.easyplay.bean.v1_9_3.RewardIntegralPlan;
import com.privaria.easyplay.bean.v1_9_3.SearchKey;
import com.privaria.easyplay.bean.v1_9_3.ShareRecord;
import com.privaria.easyplay.bean.v1_9_3.ShutterContent;
import com.privaria.easyplay.bean.v1_9_3.Supplier;
import com.privaria.easyplay.bean.v1_9_3.User;
import com.privaria.easyplay.bean.v1_9_3.UserBuyItem;
import com.privaria.xmpp.MessageCallback;

import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Reply codes (the app's callers map them onto their own messages):
 * <ul>
 * <li>userLogin: a 24-character session id; "1" no such account (user name or phone), "2" wrong password.</li>
 * <li>registerUser: a 24-character session id (the new user is logged in); "3" name taken,
 * "4" name or password shorter than 6 characters, or a name with "@".</li>
 * <li>userLogout: "0" logged out, "1" no such account.</li>
 * <li>modifyUserPwd: 8 changed, 1 no such account, 2 wrong old password.</li>
 * <li>updateUserInfo: 0 saved, 1 no such account, 102 nickname taken. uploadUserInfo: error 101 no
 * such user id, else rst "102" nickname taken or "0" saved.</li>
 * <li>userBingEmail: 8 bound, 1 no such account, 3 already bound to this address, 5 address used by
 * another account, 7 not an e-mail address. bindPhone: {"BindFlag":8} bound, 1, 3, 5 the same way.</li>
 * <li>attendActivity rst (the codes the activity screen tells apart): "0" joined, "101" joined before,
 * "103" full, "104" no such activity, "105" activity ended, "106" not enough points, "100" no such
 * user (the screen's plain join failure).</li>
 * <li>lottery: error 101 no such user or plan, 102 not enough points. trade: 0 done, 101 no such user
 * or good, 102 not enough gold.</li>
 * <li>signToday: rstFlag 2 signed (prize = gold, rst = days in a row), 1 signed before today.
 * getSignNum: rst days in a row, rstFlag 1 when signed today, else 0.</li>
 * <li>Reporting calls list the tasks they moved: taskId with rstFlag 1 (progress) or 2 (completed,
 * prize = its gold, added to the user's points). uploadRuntime: rstFlag 0 recorded.</li>
 * </ul>
 * Paging arguments are (first item, count); a negative count means all.
 */
public class EasyPlayBackend {

	private static final Gson gson = new Gson();
	private static final String HOST = "http://203.0.113.10/";
	/** task types that count only for their own game or activity (asId) */
	private static final List<Integer> THE_TYPES = Arrays.asList(12, 15, 17, 19, 21, 24, 26, 31);

	private static final JsonObject seed;
	private static final List<JsonObject> apps, types, topics, suppliers, diys, acts, news, users,
			comments, notices, prizes, winners, goods, trades, tasks;
	private static final Map<String, List<JsonObject>> kept = new HashMap<String, List<JsonObject>>();
	/** session id -> {user name, jid} */
	private static final Map<String, String[]> sessions = new LinkedHashMap<String, String[]>();
	private static final Map<String, MessageCallback> clients = new LinkedHashMap<String, MessageCallback>();
	private static final Random random = new Random(7);
	/** A test's switch: while it names a remote method, calls of it fail as a lost connection does. */
	public static volatile String failing;
	/** Remote methods whose next call answers null, as a failing server call does: a test's own switch. */
	public static final Set<String> failNext = Collections.synchronizedSet(new HashSet<String>());

	static {
		seed = JsonParser.parseReader(new InputStreamReader(EasyPlayBackend.class
				.getResourceAsStream("seed.json"), Charset.forName("UTF-8"))).getAsJsonObject();
		apps = objs("apps");
		types = objs("sortTypes");
		topics = objs("recommendTypes");
		suppliers = objs("suppliers");
		diys = objs("diyLists");
		acts = objs("activities");
		news = objs("news");
		users = objs("users");
		comments = objs("comments");
		notices = objs("notices");
		prizes = objs("lotteryPrizes");
		winners = new ArrayList<JsonObject>();
		goods = objs("goods");
		trades = objs("trades");
		tasks = objs("tasks");
		for (JsonObject a : apps) {
			int id = num(a, "id");
			a.addProperty("icon", id + ".png");
			a.addProperty("downloadUrl", HOST + "files/" + id + ".apk");
			a.addProperty("appTypeName", str(find(types, "id", num(a, "typeId")), "typeName"));
			JsonArray pics = new JsonArray();
			for (int i = 1; i <= num(a, "picNum"); i++) {
				JsonObject pic = new JsonObject();
				pic.addProperty("address", HOST + "pics/" + id + "_" + i + ".jpg");
				pics.add(pic);
			}
			a.add("pics", pics);
			a.addProperty("commentNum", 0);
		}
		for (JsonObject c : comments) {
			JsonObject a = find(apps, "id", num(c, "appId"));
			add(a, "commentNum", 1);
			c.addProperty("floorNum", num(a, "commentNum"));
		}
		for (JsonElement e : seed.getAsJsonArray("lotteryWinners")) {
			JsonObject w = e.getAsJsonObject();
			JsonObject p = find(prizes, "id", num(w, "prize")).deepCopy();
			p.add("userName", w.get("userName"));
			p.add("winnTime", w.get("winnTime"));
			winners.add(p);
		}
	}

	/** Registers the push channel of a connected client. */
	public static synchronized void connect(String jid, MessageCallback inbox) {
		clients.put(jid, inbox);
	}

	/**
	 * Stores a system notice for userName (null: for every user), as getActivityNotification lists
	 * it, and pushes it to the clients where that user is logged in (null: to every client).
	 * noticeType as NotificationMgr reads it (1 message list, 2 activity, 10 winners, ...).
	 */
	public static ActivityNotification pushNotice(String userName, int noticeType, String title,
			String content, Integer activityId) {
		JsonObject n = new JsonObject();
		List<MessageCallback> to;
		synchronized (EasyPlayBackend.class) {
			n.addProperty("id", notices.isEmpty() ? 1 : num(notices.get(0), "id") + 1);
			n.addProperty("noticeType", noticeType);
			n.addProperty("noticeTitle", title);
			n.addProperty("noticeContent", content);
			n.addProperty("activityId", activityId);
			n.add("createTime", gson.toJsonTree(new Date()));
			n.addProperty("_user", userName);
			notices.add(0, n);
			to = clientsOf(userName, false);
		}
		ActivityNotification notice = as(n, ActivityNotification.class);
		for (MessageCallback c : to) {
			c.handleMsg(as(n, ActivityNotification.class));
		}
		return notice;
	}

	/** Ends the sessions of userName and pushes the forced-logout notice "201" to their clients. */
	public static void forceLogout(String userName) {
		List<MessageCallback> to;
		synchronized (EasyPlayBackend.class) {
			to = clientsOf(userName, true);
		}
		for (MessageCallback c : to) {
			ActivityNotification n = new ActivityNotification();
			n.setNoticeType(1);
			n.setNoticeContent("201");
			n.setCreateTime(new Date());
			c.handleMsg(n);
		}
	}

	private static List<MessageCallback> clientsOf(String userName, boolean logout) {
		List<MessageCallback> to = new ArrayList<MessageCallback>();
		if (userName == null) {
			to.addAll(clients.values());
			return to;
		}
		for (Iterator<String[]> it = sessions.values().iterator(); it.hasNext();) {
			String[] s = it.next();
			if (s[0].equals(userName)) {
				if (clients.get(s[1]) != null && !to.contains(clients.get(s[1]))) {
					to.add(clients.get(s[1]));
				}
				if (logout) {
					it.remove();
				}
			}
		}
		return to;
	}

	/** Whether the catalogue has an app with this id (its APK is served). */
	static boolean hasApp(int id) {
		return find(apps, "id", id) != null;
	}

	/** The ads layout JSON that getLayoutAddress points to, GB2312-encoded. */
	static byte[] layout() {
		return gson.toJson(seed.get("adLayout")).getBytes(Charset.forName("GB2312"));
	}

	/** One remote call: method name and arguments as EasyPlayService sends them. */
	public static synchronized Object call(String method, Object[] p) {
		// Calls here run one at a time under the class lock, on the caller's own thread, with no
		// network or XMPP round trip as the real server has.
		if (method.equals(failing)) {
			throw new IllegalStateException("connection lost: " + method);
		}
		String key = method + "/" + (p == null ? 0 : p.length);
		if (failNext.remove(method)) {
			return null;
		}
		switch (key) {
		// ---- catalogue and lists
		case "getHotestApps/3":
			return apps(page(sort(apps, "downloadNum"), n(p[0]), n(p[1])));
		case "getLatestTopNList/4": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject a : apps) {
				if (p[0] == null || p[0].equals(str(a, "appTypeName")) || p[0].equals("" + num(a, "typeId"))) {
					l.add(a);
				}
			}
			return apps(page(sort(l, "uploadTime"), n(p[1]), n(p[2])));
		}
		case "getTotalTopNListById/4":
			return apps(page(sort(ofType(n(p[0])), "downloadNum"), n(p[1]), n(p[2])));
		case "getWeekTopNListById/4": {
			long weekAgo = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
			for (JsonObject a : apps) {
				int week = num(a, "weekNum");
				for (JsonObject d : kept("download")) {
					week += num(d, "appId") == num(a, "id") && d.get("_t").getAsLong() > weekAgo ? 1 : 0;
				}
				a.addProperty("_week", week);
			}
			return apps(page(sort(ofType(n(p[0])), "_week"), n(p[1]), n(p[2])));
		}
		case "getTopListDIYListById/4":
			return apps(page(sort(ofType(n(p[0])), "dingNum"), n(p[1]), n(p[2])));
		case "getDIYListById/4": {
			JsonObject d = find(diys, "id", n(p[0]));
			return apps(page(d == null ? new ArrayList<JsonObject>() : byIds(d), n(p[1]), n(p[2])));
		}
		case "getFamousGameAppsById/4":
			return apps(page(where(apps, "famous", n(p[0])), n(p[1]), n(p[2])));
		case "getSupplierApps/2":
			return apps(where(apps, "supplierId", n(p[0])));
		case "getSupplierInfo/4": {
			JsonObject s = find(suppliers, "id", n(p[0]));
			return s == null ? null : as(withApps(s, where(apps, "supplierId", n(p[0])), n(p[1]), n(p[2])), Supplier.class);
		}
		case "getSuppliers/1": {
			List<Supplier> l = new ArrayList<Supplier>();
			for (JsonObject s : suppliers) {
				l.add(as(withApps(s, where(apps, "supplierId", num(s, "id")), 0, -1), Supplier.class));
			}
			return l;
		}
		case "getSortTypeList/1":
			return appTypes(types, false);
		case "getRecommendTypeList/1":
			return appTypes(topics, true);
		case "getRecommend/4":
		case "getAppTypeInfo/4": {
			boolean topic = method.equals("getRecommend");
			JsonObject t = find(topic ? topics : types, "id", n(p[0]));
			if (t == null) {
				return null;
			}
			if (n(p[1]) == 0) {
				add(t, "readNum", 1);
			}
			return as(withApps(t, topic ? byIds(t) : ofType(n(p[0])), n(p[1]), n(p[2])), Recommend.class);
		}
		case "getShutterContent/1":
			return as(objs("shutter"), ShutterContent.class);
		case "getApplication/2": {
			JsonObject a = find(apps, "id", n(p[0]));
			return a == null ? null : as(a, Application.class);
		}
		case "getAppByPkgName/2": {
			JsonObject a = find(apps, "packageName", p[0]);
			return a == null ? null : as(a, Application.class);
		}
		case "getAppPkgs/2": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject a : apps) {
				if (num(a, "id") > n(p[0])) {
					l.add(a);
				}
			}
			Collections.sort(l, by("id", false));
			return apps(l);
		}
		case "checkUpdate/2": {
			// one entry per asked app, in the asked order; download data only where newer
			List<Application> l = new ArrayList<Application>();
			for (Object o : (List<?>) p[0]) {
				JsonObject q = tree(o);
				JsonObject a = find(apps, "packageName", str(q, "packageName"));
				boolean newer = a != null && a.get("versionCode").getAsLong() > (q.has("versionCode") ? q.get("versionCode").getAsLong() : 0);
				l.add(as(newer ? a : q, Application.class));
			}
			return l;
		}
		case "getPageVersion/1": {
			JsonElement v = seed.getAsJsonObject("pageVersions").get("" + n(p[0]));
			return v == null ? 0 : v.getAsInt();
		}
		case "getLayoutAddress/0":
			return HOST + "layout/main.json";
		case "getUpdateAddress/0":
			// Apache's client ignores the JVM proxy, so this one names the stand-in itself
			return "http://127.0.0.1:" + BackendHttpServer.port() + "/update/";
		// ---- search
		case "getAppsByKeyword/2": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject a : apps) {
				if (str(a, "appName").contains((String) p[0]) || str(a, "appTypeName").contains((String) p[0])) {
					l.add(a);
				}
			}
			return apps(l);
		}
		case "searchApp/2": {
			// the app sends the user id first (its parameter is named pageIndex)
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject a : apps) {
				if (str(a, "appName").contains((String) p[1])) {
					l.add(a);
				}
			}
			Result r = progress(user(p[0]), 0, 8);
			r.setRst(gson.toJson(apps(l)));
			return gson.toJson(r);
		}
		case "getDefaultSearchKeyWords/1": {
			List<SearchKey> l = new ArrayList<SearchKey>();
			for (JsonElement e : seed.getAsJsonArray("searchKeys")) {
				SearchKey k = new SearchKey();
				k.setKeyWord(e.getAsString());
				l.add(k);
			}
			return l;
		}
		case "getGuessYouLikeRandomList/2": {
			List<JsonObject> l = new ArrayList<JsonObject>(apps);
			Collections.shuffle(l, random);
			List<GuessYouLike> g = new ArrayList<GuessYouLike>();
			for (Application a : apps(page(l, 0, n(p[0])))) {
				GuessYouLike y = new GuessYouLike();
				y.setRecApp(a);
				y.setKeyWord(a.getAppName());
				g.add(y);
			}
			return g;
		}
		// ---- users
		case "registerUser/3": {
			JsonObject q = tree(p[0]);
			String name = str(q, "userName");
			String pass = str(q, "userPwd");
			if (name.length() < 6 || name.contains("@") || pass.length() < 6) {
				return "4";
			}
			if (user(name) != null) {
				return "3";
			}
			JsonObject u = new JsonObject();
			u.addProperty("id", num(users.get(users.size() - 1), "id") + 1);
			u.addProperty("userName", name);
			u.addProperty("userPwd", pass);
			u.addProperty("name", str(q, "name").length() > 0 ? str(q, "name") : name);
			u.addProperty("headPic", "0");
			u.addProperty("integralValue", 0);
			users.add(u);
			progress(u, 0, 1);
			return login(name, (String) p[1]);
		}
		case "userLogin/3": {
			JsonObject u = user(p[0]);
			if (u == null) {
				return "1";
			}
			return str(u, "userPwd").equals(p[1]) ? login(str(u, "userName"), (String) p[2]) : "2";
		}
		case "userLogout/2": {
			JsonObject u = user(p[0]);
			if (u == null) {
				return "1";
			}
			for (Iterator<String[]> it = sessions.values().iterator(); it.hasNext();) {
				String[] s = it.next();
				if (s[0].equals(str(u, "userName")) && s[1].equals(p[1])) {
					it.remove();
				}
			}
			return "0";
		}
		case "getUserInfo/2": {
			JsonObject u = user(p[0]);
			return u == null ? null : as(u, User.class);
		}
		case "updateUserInfo/1":
		case "uploadUserInfo/1": {
			boolean json = method.equals("uploadUserInfo");
			JsonObject q = tree(p[0]);
			JsonObject u = json ? find(users, "id", num(q, "id")) : user(str(q, "userName"));
			if (u == null) {
				Result r = new Result();
				r.setError(101);
				return json ? gson.toJson(r) : (Object) 1;
			}
			JsonObject other = find(users, "name", str(q, "name"));
			boolean nickTaken = other != null && other != u;
			if (!nickTaken) {
				for (String k : json ? new String[] { "name", "age", "sex", "headPic" }
						: new String[] { "name", "age", "sex", "headPic", "tel", "email" }) {
					if (q.has(k) && !q.get(k).isJsonNull()) {
						u.add(k, q.get(k));
					}
				}
			}
			if (!json) {
				return nickTaken ? 102 : 0;
			}
			Result r = nickTaken ? new Result() : progress(u, 0, 10);
			r.setRst(nickTaken ? "102" : "0");
			return gson.toJson(r);
		}
		case "modifyUserPwd/3": {
			JsonObject u = user(p[0]);
			if (u == null) {
				return 1;
			}
			if (!str(u, "userPwd").equals(p[1])) {
				return 2;
			}
			u.addProperty("userPwd", (String) p[2]);
			return 8;
		}
		case "bindPhone/2":
			return "{\"BindFlag\":" + bind(user(p[0]), "tel", (String) p[1]) + "}";
		case "userBingEmail/2":
			return p[1] == null || !((String) p[1]).contains("@") ? 7 : bind(user(p[0]), "email", (String) p[1]);
		case "getUserBuyList/2": {
			// the games the pay server took payment for (none unless a test gave the user money)
			List<JsonObject> l = PaySoapServer.purchases((String) p[0]);
			for (JsonObject b : l) {
				b.addProperty("appName", str(find(apps, "id", num(b, "appId")), "appName"));
			}
			return as(l, UserBuyItem.class);
		}
		case "uploadInstallRecord/1":
		case "uploadStartRecord/1":
			return gson.toJson(keep(method, tree(p[0])));
		// ---- comments, dings, clicks, downloads, news, feedback, shares
		case "getAppComment/2": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject c : comments) {
				if (num(c, "appId") == n(p[0])) {
					l.add(0, comment(c));
				}
			}
			return as(l, Comment.class);
		}
		case "getCommentsByUserId/2": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject c : comments) {
				if (num(c, "userId") == n(p[0])) {
					l.add(0, comment(c));
				}
			}
			return as(l, Comment.class);
		}
		case "uploadComment/1": {
			JsonObject c = tree(p[0]);
			JsonObject a = find(apps, "id", num(c, "appId"));
			if (a == null) {
				Result r = new Result();
				r.setError(101);
				return gson.toJson(r);
			}
			add(a, "commentNum", 1);
			c.addProperty("floorNum", num(a, "commentNum"));
			c.add("time", gson.toJsonTree(new Date()));
			comments.add(c);
			JsonObject u = find(users, "id", num(c, "userId"));
			JsonObject item = new JsonObject();
			item.addProperty("id", news.isEmpty() ? 1 : num(news.get(0), "id") + 1);
			item.addProperty("newsSubType", News.NewsType.GAME_COMMENT_NEWS.getIndex());
			item.addProperty("associationId", num(a, "id"));
			item.addProperty("newsTypeBrief", "评论了《" + str(a, "appName") + "》");
			item.addProperty("newsText", str(c, "content"));
			item.addProperty("newsPicName", str(a, "icon"));
			item.addProperty("userName", str(c, "userName"));
			item.addProperty("userNickName", u == null ? null : str(u, "name"));
			item.addProperty("userHeadPic", str(c, "userHeadPic"));
			item.add("publishTime", c.get("time"));
			news.add(0, item);
			Result r = progress(u, num(a, "id"), 3, 14, 15);
			r.setRst(gson.toJson(comment(c)));
			return gson.toJson(r);
		}
		case "uploadDingRecord/2":
		case "addAppDingRecord/2": {
			JsonObject a = find(apps, "id", n(p[1]));
			if (a != null) {
				add(a, "dingNum", 1);
			}
			Result r = a == null ? new Result() : progress(user(p[0]), n(p[1]), 4, 16, 17);
			r.setRst("" + num(a, "dingNum"));
			return method.equals("addAppDingRecord") ? (Object) num(a, "dingNum") : gson.toJson(r);
		}
		case "addAppClickRecord/3": {
			JsonObject a = find(apps, "id", n(p[0]));
			add(a, "_clicks", 1);
			return num(a, "_clicks");
		}
		case "addUserClickRecord/4": {
			JsonObject c = new JsonObject();
			c.addProperty("appId", n(p[0]));
			c.addProperty("userId", n(p[1]));
			c.addProperty("type", n(p[2]));
			c.addProperty("from", n(p[3]));
			return keep("userClick", c);
		}
		case "uploadDownloadRecord/1": {
			JsonObject d = tree(p[0]);
			JsonObject a = find(apps, "id", num(d, "appId"));
			if (a == null) {
				Result r = new Result();
				r.setError(101);
				return gson.toJson(r);
			}
			add(a, "downloadNum", 1);
			d.addProperty("_t", System.currentTimeMillis());
			keep("download", d);
			Result r = progress(find(users, "id", num(d, "userId")), num(a, "id"), 2, 12, 13);
			r.setRst("" + num(a, "downloadNum"));
			return gson.toJson(r);
		}
		case "getNews/1":
			return as(news, News.class);
		case "getNews/4":
			return as(page(n(p[0]) == 0 ? news : where(news, "newsSubType", n(p[0])), n(p[1]), n(p[2])), News.class);
		case "getAppNews/2": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject i : news) {
				if (num(i, "associationId") == n(p[0]) && num(i, "newsSubType") != News.NewsType.ACTIVITY_NEWS.getIndex()) {
					l.add(i);
				}
			}
			return as(l, News.class);
		}
		case "uploadFeedBack/1":
			return keep("feedback", tree(p[0]));
		case "uploadShareRecord/1": {
			JsonObject s = tree(p[0]);
			keep("share", s);
			int as = num(s, "assosiationId");
			Result r = num(s, "shareType") == ShareRecord.SHARE_ACTIVITY
					? progress(user(num(s, "userId")), as, 6, 23, 24)
					: progress(user(num(s, "userId")), as, 5, 18, 19);
			r.setRst("" + kept("share").size());
			return gson.toJson(r);
		}
		// ---- activities and prizes
		case "getActivity/2": {
			JsonObject a = find(acts, "id", n(p[0]));
			return a == null ? null : as(activity(a), Activity.class);
		}
		case "getOpenActivities/3":
		case "getClosedActivities/3": {
			boolean closed = method.equals("getClosedActivities");
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject a : acts) {
				if (a.get("closed").getAsBoolean() == closed) {
					l.add(activity(a));
				}
			}
			return as(page(l, n(p[0]), n(p[1])), Activity.class);
		}
		case "getUserAttendActivities/4": {
			JsonObject u = user(p[2]);
			List<JsonObject> l = new ArrayList<JsonObject>();
			if (u != null && u.has("_acts")) {
				for (JsonElement e : u.getAsJsonArray("_acts")) {
					l.add(0, activity(find(acts, "id", e.getAsInt())));
				}
			}
			return as(page(l, n(p[0]), n(p[1])), Activity.class);
		}
		case "attendActivity/2": {
			JsonObject a = find(acts, "id", n(p[0]));
			JsonObject u = user(n(p[1]));
			String code = "0";
			Result r = new Result();
			if (a == null) {
				code = "104";
			} else if (a.get("closed").getAsBoolean()) {
				code = "105";
			} else if (u == null) {
				code = "100";
			} else if (u.has("_acts") && u.getAsJsonArray("_acts").contains(a.get("id"))) {
				code = "101";
			} else if (num(a, "attendPersonNum") >= num(a, "maxPersonNum")) {
				code = "103";
			} else if (num(u, "integralValue") < num(a, "consumeIntegral")) {
				code = "106";
			} else {
				add(u, "integralValue", -num(a, "consumeIntegral"));
				add(a, "attendPersonNum", 1);
				if (!u.has("_acts")) {
					u.add("_acts", new JsonArray());
				}
				u.getAsJsonArray("_acts").add(num(a, "id"));
				r = progress(u, num(a, "id"), 20, 21, 22);
			}
			r.setRst(code);
			return gson.toJson(r);
		}
		case "getLotteryPrizes/1":
			return as(prizes, Prize.class);
		case "getLotteryWinPrizes/1":
			return as(page(winners, 0, 20), Prize.class);
		case "lottery/2": {
			JsonObject u = user(n(p[0]));
			List<Integer> costs = new ArrayList<Integer>();
			for (JsonObject z : prizes) {
				if (!costs.contains(num(z, "consumptionPoints"))) {
					costs.add(num(z, "consumptionPoints"));
				}
			}
			Collections.sort(costs);
			Result r = new Result();
			if (u == null || n(p[1]) < 1 || n(p[1]) > costs.size()) {
				r.setError(101);
				return gson.toJson(r);
			}
			int cost = costs.get(n(p[1]) - 1);
			if (num(u, "integralValue") < cost) {
				r.setError(102);
				return gson.toJson(r);
			}
			List<JsonObject> plan = where(prizes, "consumptionPoints", cost);
			int total = 0;
			for (JsonObject z : plan) {
				total += num(z, "weight");
			}
			int draw = random.nextInt(total);
			JsonObject won = plan.get(plan.size() - 1);
			for (JsonObject z : plan) {
				draw -= num(z, "weight");
				if (draw < 0) {
					won = z;
					break;
				}
			}
			won = won.deepCopy();
			won.addProperty("userName", str(u, "userName"));
			won.add("winnTime", gson.toJsonTree(new Date()));
			winners.add(0, won);
			add(u, "integralValue", num(won, "integralValue") - cost);
			r = progress(u, 0, 7, 11);
			r.setRst(gson.toJson(as(won, Prize.class)));
			return gson.toJson(r);
		}
		case "getRewardIntegralPlans/1":
			return as(objs("rewardIntegralPlans"), RewardIntegralPlan.class);
		case "addPayIntegral/3": {
			JsonObject u = user(p[0]);
			if (u == null) {
				return 0;
			}
			// the reply is the points this recharge gives, which the app adds to the user's own
			int points = n(p[1]) * seed.get("payIntegralPerYuan").getAsInt();
			add(u, "integralValue", points);
			progress(u, 0, 9, 25);
			return points;
		}
		case "getActivityNotification/2": {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject i : notices) {
				if (!i.has("_user") || i.get("_user").isJsonNull() || i.get("_user").getAsString().equals(p[0])) {
					l.add(i);
				}
			}
			return as(l, ActivityNotification.class);
		}
		// ---- tasks, check-in, score shop
		case "syncDailyTask/1": {
			JsonObject u = user(n(p[0]));
			JsonArray l = new JsonArray();
			for (JsonObject t : tasks) {
				JsonObject st = state(u, t);
				JsonObject c = t.deepCopy();
				c.addProperty("userId", n(p[0]));
				c.addProperty("progress", num(st, "p"));
				c.addProperty("completed", num(st, "c"));
				l.add(c);
			}
			return gson.toJson(l);
		}
		case "getSignNum/1":
		case "signToday/4": {
			JsonObject u = user(p[0]);
			Result r = new Result();
			if (u == null) {
				r.setError(101);
				return gson.toJson(r);
			}
			String today = LocalDate.now().toString();
			boolean signed = today.equals(str(u, "_signDay"));
			boolean running = signed || LocalDate.now().minusDays(1).toString().equals(str(u, "_signDay"));
			int days = running ? num(u, "_signRun") : 0;
			if (method.equals("getSignNum")) {
				r.addRstFlag(signed ? 1 : 0);
			} else if (signed) {
				r.addRstFlag(1);
				r.addPrize(0);
			} else {
				days++;
				int gold = 0;
				for (JsonElement e : seed.getAsJsonArray("signPlan")) {
					if (num(e.getAsJsonObject(), "loginDays") <= days) {
						gold = num(e.getAsJsonObject(), "prize");
					}
				}
				u.addProperty("_signDay", today);
				u.addProperty("_signRun", days);
				add(u, "integralValue", gold);
				r.addRstFlag(2);
				r.addPrize(gold);
			}
			r.setRst("" + days);
			return gson.toJson(r);
		}
		case "getSignPlan/0":
			return gson.toJson(seed.get("signPlan"));
		case "uploadStartApp/2": {
			JsonObject s = new JsonObject();
			s.addProperty("userId", n(p[0]));
			s.addProperty("appId", n(p[1]));
			int id = keep("start", s);
			s.addProperty("id", id);
			Result r = progress(user(n(p[0])), n(p[1]), 26, 28, 29, 31);
			r.setRst("" + id);
			return gson.toJson(r);
		}
		case "uploadRuntime/2": {
			Result r = new Result();
			JsonObject s = find(kept("start"), "id", n(p[0]));
			if (s == null) {
				r.setError(101);
				r.addRstFlag(1);
			} else {
				add(s, "time", n(p[1]));
				progress(user(num(s, "userId")), num(s, "appId"), 27, 30);
				r.addRstFlag(0);
			}
			return gson.toJson(r);
		}
		case "getGoods/0":
			return gson.toJson(goods);
		case "getTradeRecords/3": {
			JsonObject u = user(n(p[0]));
			List<JsonObject> l = u == null ? trades : where(trades, "userName", str(u, "userName"));
			return gson.toJson(page(l, n(p[1]), n(p[2])));
		}
		case "trade/2": {
			JsonObject u = user(n(p[0]));
			JsonObject g = find(goods, "id", n(p[1]));
			if (u == null || g == null) {
				return 101;
			}
			if (num(u, "integralValue") < num(g, "golds")) {
				return 102;
			}
			add(u, "integralValue", -num(g, "golds"));
			JsonObject t = new JsonObject();
			t.addProperty("userName", str(u, "userName"));
			t.addProperty("remark", str(g, "name"));
			t.addProperty("changeIntegral", -num(g, "golds"));
			t.add("time", gson.toJsonTree(new Date()));
			trades.add(0, t);
			return 0;
		}
		default:
			throw new IllegalArgumentException("no remote method " + key);
		}
	}

	// ---- users, sessions and tasks

	/** A user by id (Integer) or by user name or phone (String). */
	private static JsonObject user(Object key) {
		if (key instanceof Number) {
			return find(users, "id", ((Number) key).intValue());
		}
		JsonObject u = find(users, "userName", key);
		return u != null || key == null ? u : find(users, "tel", key);
	}

	private static String login(String userName, String jid) {
		String sid = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
		sessions.put(sid, new String[] { userName, jid });
		return sid;
	}

	/** 8 bound, 1 no such user, 3 bound to this value already, 5 value used by another user */
	private static int bind(JsonObject u, String key, String value) {
		if (u == null) {
			return 1;
		}
		if (str(u, key).equals(value)) {
			return 3;
		}
		if (find(users, key, value) != null) {
			return 5;
		}
		u.addProperty(key, value);
		return 8;
	}

	/** The user's progress on a task; daily tasks start again each day. */
	private static JsonObject state(JsonObject u, JsonObject task) {
		String today = LocalDate.now().toString();
		JsonObject all = u == null ? new JsonObject() : u.getAsJsonObject("_tasks");
		if (all == null) {
			all = new JsonObject();
			u.add("_tasks", all);
		}
		JsonObject st = all.getAsJsonObject("" + num(task, "id"));
		if (st == null || (num(task, "taskType") == 2 && !today.equals(str(st, "d")))) {
			st = new JsonObject();
			st.addProperty("d", today);
			all.add("" + num(task, "id"), st);
		}
		return st;
	}

	/**
	 * Moves the user's unfinished tasks of the given types on by one (the "the game / the activity"
	 * types only when their asId is assoc) and lists them in a Result.
	 */
	private static Result progress(JsonObject u, int assoc, int... taskTypes) {
		Result r = new Result();
		for (JsonObject t : tasks) {
			int type = num(t, "taskTypeId");
			boolean match = false;
			for (int k : taskTypes) {
				match |= k == type;
			}
			if (u == null || !match || (THE_TYPES.contains(type) && num(t, "asId") != assoc)) {
				continue;
			}
			JsonObject st = state(u, t);
			if (num(st, "c") == 1) {
				continue;
			}
			add(st, "p", 1);
			boolean done = num(st, "p") >= num(t, "taskObjective");
			if (done) {
				st.addProperty("c", 1);
				add(u, "integralValue", num(t, "taskPrize"));
			}
			r.addTaskId(num(t, "id"));
			r.addRstFlag(done ? 2 : 1);
			r.addPrize(done ? num(t, "taskPrize") : 0);
		}
		return r;
	}

	// ---- catalogue helpers

	private static List<JsonObject> ofType(int typeId) {
		return typeId <= 0 ? new ArrayList<JsonObject>(apps) : where(apps, "typeId", typeId);
	}

	private static List<JsonObject> byIds(JsonObject list) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : list.getAsJsonArray("apps")) {
			l.add(find(apps, "id", e.getAsInt()));
		}
		return l;
	}

	private static JsonObject withApps(JsonObject o, List<JsonObject> l, int start, int count) {
		JsonObject c = o.deepCopy();
		c.add("apps", gson.toJsonTree(page(l, start, count)));
		return c;
	}

	private static List<AppType> appTypes(List<JsonObject> l, boolean topic) {
		List<AppType> r = new ArrayList<AppType>();
		for (JsonObject t : l) {
			AppType a = as(t, AppType.class);
			a.setAppNum(topic ? t.getAsJsonArray("apps").size() : ofType(num(t, "id")).size());
			r.add(a);
		}
		return r;
	}

	private static JsonObject activity(JsonObject a) {
		JsonObject c = a.deepCopy();
		JsonObject app = find(apps, "id", num(a, "appId"));
		if (app != null) {
			c.add("app", app);
			c.add("appName", app.get("appName"));
			c.add("appIcon", app.get("icon"));
		}
		return c;
	}

	private static JsonObject comment(JsonObject c) {
		JsonObject r = c.deepCopy();
		JsonObject a = find(apps, "id", num(c, "appId"));
		r.add("appName", a.get("appName"));
		r.add("appIcon", a.get("icon"));
		r.add("appTotalCommentNum", a.get("commentNum"));
		return r;
	}

	private static List<Application> apps(List<JsonObject> l) {
		return as(l, Application.class);
	}

	// ---- JSON helpers

	private static List<JsonObject> objs(String key) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : seed.getAsJsonArray(key)) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	private static List<JsonObject> kept(String kind) {
		if (!kept.containsKey(kind)) {
			kept.put(kind, new ArrayList<JsonObject>());
		}
		return kept.get(kind);
	}

	/** Keeps a record the app sent; answers its number. */
	private static int keep(String kind, JsonObject o) {
		kept(kind).add(o);
		return kept(kind).size();
	}

	private static JsonObject find(List<JsonObject> l, String key, Object value) {
		for (JsonObject o : l) {
			JsonElement e = o.get(key);
			if (e != null && !e.isJsonNull() && value != null
					&& (value instanceof Number ? e.getAsInt() == ((Number) value).intValue() : e.getAsString().equals(value))) {
				return o;
			}
		}
		return null;
	}

	private static List<JsonObject> where(List<JsonObject> l, String key, Object value) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject o : l) {
			if (find(Arrays.asList(o), key, value) != null) {
				r.add(o);
			}
		}
		return r;
	}

	/** Sorted copy, largest number or latest date first. */
	private static List<JsonObject> sort(List<JsonObject> l, String key) {
		List<JsonObject> r = new ArrayList<JsonObject>(l);
		Collections.sort(r, by(key, true));
		return r;
	}

	private static Comparator<JsonObject> by(final String key, final boolean desc) {
		return new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				long x = value(a);
				long y = value(b);
				return desc ? Long.compare(y, x) : Long.compare(x, y);
			}

			private long value(JsonObject o) {
				JsonElement e = o.get(key);
				if (e == null || e.isJsonNull()) {
					return 0;
				}
				return e.getAsJsonPrimitive().isNumber() ? e.getAsLong() : gson.fromJson(e, Date.class).getTime();
			}
		};
	}

	private static <T> List<T> page(List<T> l, int start, int count) {
		int from = Math.max(0, Math.min(start, l.size()));
		int to = count < 0 ? l.size() : Math.min(l.size(), from + count);
		return new ArrayList<T>(l.subList(from, to));
	}

	private static <T> T as(JsonElement e, Class<T> c) {
		return gson.fromJson(e, c);
	}

	private static <T> List<T> as(List<JsonObject> l, Class<T> c) {
		List<T> r = new ArrayList<T>();
		for (JsonObject o : l) {
			r.add(as(o, c));
		}
		return r;
	}

	/** A bean or a JSON string the app sent, as a JSON object of our own. */
	private static JsonObject tree(Object o) {
		return o instanceof String ? JsonParser.parseString((String) o).getAsJsonObject()
				: gson.toJsonTree(o).getAsJsonObject();
	}

	private static int n(Object o) {
		return o == null ? 0 : ((Number) o).intValue();
	}

	private static int num(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static void add(JsonObject o, String key, int d) {
		o.addProperty(key, num(o, key) + d);
	}
}
