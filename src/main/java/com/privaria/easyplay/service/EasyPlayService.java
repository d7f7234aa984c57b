/*
 * Client-side facade that turns each app-store operation (catalog and rankings, users and login,
 * points, activities, lottery, comments, statistics) into a remote call over one shared
 * XMPPTransportSE. Callers get the single instance from either getEasyPlayService overload, which
 * builds a new instance and transport when none exists or the current transport reports itself
 * disconnected. Most methods pack their arguments into a positional Object array, often ending
 * with REFLECTION_PKG, and pass it with a method name to transport.call. Older methods cast the
 * reply straight to a bean, list or number, while newer ones receive JSON text and decode it with
 * Gson, often into a Result wrapper. The login methods store a 24-character reply in the static
 * JabberRPC.sid.
 */
package com.privaria.easyplay.service;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privaria.easyplay.bean.ActivityNotification;
import com.privaria.easyplay.bean.v1_9_3.Activity;
import com.privaria.easyplay.bean.v1_9_3.Advertisement;
import com.privaria.easyplay.bean.v1_9_3.AppPlayRecord;
import com.privaria.easyplay.bean.v1_9_3.AppType;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.bean.v1_9_3.Comment;
import com.privaria.easyplay.bean.v1_9_3.DownloadRecord;
import com.privaria.easyplay.bean.v1_9_3.FamousGame;
import com.privaria.easyplay.bean.v1_9_3.FeedBack;
import com.privaria.easyplay.bean.v1_9_3.Good;
import com.privaria.easyplay.bean.v1_9_3.GuessYouLike;
import com.privaria.easyplay.bean.v1_9_3.InstallRecord;
import com.privaria.easyplay.bean.v1_9_3.IntegralRecord;
import com.privaria.easyplay.bean.v1_9_3.News;
import com.privaria.easyplay.bean.v1_9_3.Picture;
import com.privaria.easyplay.bean.v1_9_3.Prize;
import com.privaria.easyplay.bean.v1_9_3.Recommend;
import com.privaria.easyplay.bean.v1_9_3.Result;
import com.privaria.easyplay.bean.v1_9_3.RewardIntegralPlan;
import com.privaria.easyplay.bean.v1_9_3.SearchKey;
import com.privaria.easyplay.bean.v1_9_3.ShareRecord;
import com.privaria.easyplay.bean.v1_9_3.ShutterContent;
import com.privaria.easyplay.bean.v1_9_3.SignPrize;
import com.privaria.easyplay.bean.v1_9_3.StartRecord;
import com.privaria.easyplay.bean.v1_9_3.Statistics;
import com.privaria.easyplay.bean.v1_9_3.Supplier;
import com.privaria.easyplay.bean.v1_9_3.Task;
import com.privaria.easyplay.bean.v1_9_3.User;
import com.privaria.easyplay.bean.v1_9_3.UserBuyItem;
import com.privaria.easyplay.rpc.ServerException;
import com.privaria.xmpp.JabberRPC;
import com.privaria.xmpp.XMPPTransportSE;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EasyPlayService {
	// 服务器地址
	public static final String SERVER_ADDRESS = "203.0.113.10";
	// 渠道号
	public static String channel = "100000";
	// 版本号
	public static final String VER_CODE = "100000";
	// 反射包
	public static final String REFLECTION_PKG = "v1_9_3";
	// Web地址
	public static final String WEB_ADDRESS = "http://203.0.113.10/app/";

	/**
	 * Private, so instances come only from the two factories. It writes both static fields, so
	 * building a new instance also replaces the transport under any older instance, because every
	 * method reads the static transport. A failure while creating the transport is rethrown
	 * wrapped in a plain Exception.
	 */
	private EasyPlayService(String channelId) throws Exception {
		try {
			channel = channelId;
			transport = new XMPPTransportSE();
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	/**
	 * Shared by every instance and replaced on each construction. All remote methods go through
	 * it, so none can work before a factory has run, because until then it is still null.
	 */
	private static XMPPTransportSE transport;
	/**
	 * Volatile so that the double-checked locking in the factories hands other threads a fully
	 * constructed instance rather than a partly initialised one.
	 */
	private static volatile EasyPlayService easyPlayService;

	/**
	 * Rebuilds with the channel already held in the static field. The unlocked first check keeps
	 * the common path cheap. The second check, under the class lock, ensures that two threads
	 * which both see a dropped transport create only one replacement.
	 */
	public static EasyPlayService getEasyPlayService() throws Exception {

		// Only the empty string is rejected here. A null channel, which getEasyPlayService(null)
		// can leave behind, makes equals throw NullPointerException instead.
		if (channel.equals("")) {
			ServerException ex = new ServerException();
			ex.setErrMsg("channel id is null,please use getEasyPlayService(String channelId) to create connection");
			throw ex;
		}

		// Short-circuit evaluation matters: while easyPlayService is null, transport.isConnected
		// is never reached. This covers the first call, when transport is still null.
		if (easyPlayService == null || !transport.isConnected()) {
			synchronized (EasyPlayService.class) {
				if (easyPlayService == null || !transport.isConnected()) {
					easyPlayService = new EasyPlayService(channel);
				}
			}
		}

		return easyPlayService;
	}

	/**
	 * 指定渠道号
	 * 
	 * @param channelId
	 *            渠道号
	 */
	public static EasyPlayService getEasyPlayService(String channelId)
			throws Exception {

		// channelId takes effect only when a new instance is built. If the existing transport is
		// still connected, the current instance is returned, channelId is ignored and channel
		// keeps its old value.
		if (easyPlayService == null || !transport.isConnected()) {
			synchronized (EasyPlayService.class) {
				if (easyPlayService == null || !transport.isConnected()) {
					easyPlayService = new EasyPlayService(channelId);
				}
			}
		}

		return easyPlayService;
	}

	/**
	 * 当前客户端的JID
	 */
	public String getJid() {
		// Read from the shared transport. Registration, login and logout calls send it as one of
		// their arguments.
		return transport.getJid();
	}

	public Activity getActivity(Integer id) {
		Object[] parameters = new Object[] { id, REFLECTION_PKG };
		// The cast assumes the transport returns an Activity. Any other reply type throws
		// ClassCastException, while a null reply is returned as null.
		return (Activity) transport.call("getActivity", parameters);
	}

	/**
	 * 注册用户
	 */
	public String registerUser(User user) {
		// The user bean is sent as an object, not JSON, followed by this client's JID and
		// REFLECTION_PKG.
		Object[] parameters = new Object[] { user, getJid(), REFLECTION_PKG };
		return (String) transport.call("registerUser", parameters);
	}

	/**
	 * 用户登录 成功返回sid
	 */
	public String userLogin(String name, String pass) {
		Object[] parameters = new Object[] { name, pass, getJid() };
		// A null reply makes the length check below throw NullPointerException.
		String rst = (String) transport.call("userLogin", parameters);
		// A reply of exactly 24 characters is taken as a session id and stored in the static
		// JabberRPC.sid, which is shared by the whole process. Any other reply leaves the previous
		// sid in place and is returned for the caller to inspect.
		if (rst.length() == 24) {// 登录成功
			JabberRPC.sid = rst;
		}
		return rst;
	}

	/**
	 * Calls the remote "login", whose reply is a JSON array of strings. The first element gets the
	 * same 24-character session test as userLogin. The whole list is returned so callers can read
	 * any further elements.
	 */
	public List<String> userLoginNew(String name, String pass) {
		Object[] parameters = new Object[] { name, pass, getJid() };
		String rst = (String) transport.call("login", parameters);

		// The anonymous TypeToken subclass keeps the generic element type, which Gson needs. A
		// plain List class would decode into untyped elements.
		Type typeToken = new TypeToken<List<String>>() {
		}.getType();
		Gson gson = new Gson();
		List<String> list = gson.fromJson(rst, typeToken);
		// An empty array makes get(0) throw IndexOutOfBoundsException, and a null or empty reply
		// makes fromJson return null, so get throws NullPointerException.
		if (list.get(0).length() == 24) {// 登录成功
			JabberRPC.sid = list.get(0);
		}
		return list;

	}

	/**
	 * 通过ID登陆
	 * 
	 * @param id
	 *            用户ID
	 * @param pass
	 *            密码
	 * @param from
	 *            登录来源，为空时使用 weifeng_gc
	 */
	public String userLoginById(Integer id, String pass, String from) {
		Object[] parameters = new Object[4];
		parameters[0] = id;
		parameters[1] = pass;
		parameters[2] = getJid();
		// Only null is replaced by the fixed default source. An empty string is passed through
		// unchanged.
		parameters[3] = null == from ? "weifeng_gc" : from;
		String rst = (String) transport.call("userLoginById", parameters);
		// Same session rule as userLogin: only a 24-character reply replaces JabberRPC.sid.
		if (rst.length() == 24) {// 登录成功
			JabberRPC.sid = rst;
		}
		return rst;
	}

	/**
	 * 用户注销
	 * 
	 * @param name
	 *            注销用户名
	 */
	public String userLogout(String name) {
		Object[] parameters = new Object[] { name, getJid() };
		// Sends the name with this client's JID and returns the reply cast to String.
		// JabberRPC.sid is not cleared here.
		return (String) transport.call("userLogout", parameters);
	}

	/**
	 * 增加活动记录
	 */
	public int addActivityRecord(Integer activityId, String userName) {
		Object[] parameters = new Object[] { activityId, userName };
		// The reply is cast to Integer and auto-unboxed to int, so a null reply throws
		// NullPointerException rather than returning 0.
		return (Integer) transport.call("addActivityRecord", parameters);
	}

	/**
	 * 获取广告种类
	 * 
	 * @param app_type
	 *            软件种类
	 */
	public List<Advertisement> getAdvers(String app_type) {
		Object[] parameters = new Object[] { app_type };
		// Generic casts are unchecked after erasure. A list holding other element types passes
		// this cast and fails only when an element is read as Advertisement.
		return (List<Advertisement>) transport.call("getAdvers", parameters);
	}

	/**
	 * 获取最新TopN
	 */
	@SuppressWarnings("unchecked")
	public List<Application> getLatestTopNList(String pkgType, int page,
			int mount) {
		// The array is positional, so its order (pkgType, page, mount, REFLECTION_PKG) decides
		// which value the remote method receives in each slot.
		Object[] parameters = new Object[] { pkgType, page, mount,
				REFLECTION_PKG };
		return (List<Application>) transport.call("getLatestTopNList",
				parameters);
	}

	/**
	 * 获取总下载量TopN
	 */
	@SuppressWarnings("unchecked")
	public List<Application> getTotalTopNList(String pkgType, int page,
			int mount) {
		Object[] parameters = new Object[] { pkgType, page, mount,
				REFLECTION_PKG };
		return (List<Application>) transport.call("getTotalTopNList",
				parameters);
	}

	/**
	 * 获取总下载量TopN
	 */
	@SuppressWarnings("unchecked")
	public List<Application> getTotalTopNListById(Integer topListId, int page,
			int mount) {
		// Same shape as getTotalTopNList, but keyed by a ranking list id instead of a package
		// type.
		Object[] parameters = new Object[] { topListId, page, mount,
				REFLECTION_PKG };
		return (List<Application>) transport.call("getTotalTopNListById",
				parameters);
	}

	/**
	 * 获取日排行TopN
	 */
	@SuppressWarnings("unchecked")
	public List<Application> getDayTopNList(String pkgType, int page, int mount) {
		Object[] parameters = new Object[] { pkgType, page, mount,
				REFLECTION_PKG };
		return (List<Application>) transport.call("getDayTopNList", parameters);
	}

	/**
	 * 获取周排行TopN
	 */
	@SuppressWarnings("unchecked")
	public List<Application> getWeekTopNList(String pkgType, int page, int mount) {
		Object[] parameters = new Object[] { pkgType, page, mount,
				REFLECTION_PKG };
		return (List<Application>) transport
				.call("getWeekTopNList", parameters);
	}

	/**
	 * 获取周排行TopN
	 */
	@SuppressWarnings("unchecked")
	public List<Application> getWeekTopNListById(Integer id, int page, int mount) {
		// Keyed by a ranking id, like getTotalTopNListById, with the same trailing REFLECTION_PKG.
		Object[] parameters = new Object[] { id, page, mount, REFLECTION_PKG };
		return (List<Application>) transport.call("getWeekTopNListById",
				parameters);
	}

	/**
	 * 获取软件类别
	 */
	@SuppressWarnings("unchecked")
	public List<AppType> getAppTypeList() {
		Object[] parameters = new Object[] { REFLECTION_PKG };
		return (List<AppType>) transport.call("getAppTypeList", parameters);
	}

	/**
	 * 猜你喜欢 随机列表
	 */
	public List<GuessYouLike> getGuessYouLikeRandomList() {

		// Sends only REFLECTION_PKG. The overload further down sends a count first under the same
		// remote name.
		Object[] parameters = new Object[] { REFLECTION_PKG };
		return (List<GuessYouLike>) transport.call("getGuessYouLikeRandomList",
				parameters);
	}

	public List<GuessYouLike> getGuessYouLikeList(Integer page, Integer pagesize) {
		// Unlike most list calls, no REFLECTION_PKG is appended here.
		Object[] parameters = new Object[] { page, pagesize };
		return (List<GuessYouLike>) transport.call("getGuessYouLikeList",
				parameters);
	}

	/**
	 * 记录apk下载记录
	 * 
	 * @param record
	 *            下载记录
	 */
	public int addDownloadRecord(DownloadRecord record) {
		Object[] parameters = new Object[] { record };
		// Going through toString and parseInt accepts either an Integer or a numeric String reply:
		// both 7 and "7" give 7. A non-numeric reply throws NumberFormatException, and a null
		// reply throws NullPointerException.
		return Integer.parseInt(transport.call("addDownloadRecord", parameters)
				.toString());
	}

	/**
	 * 记录apk运行记录
	 * 
	 * @param record
	 *            运行记录
	 */
	public int addAppPlayRecord(AppPlayRecord record) {
		Object[] parameters = new Object[] { record };
		return Integer.parseInt(transport.call("addAppPlayRecord", parameters)
				.toString());
	}

	/**
	 * 应用点击统计
	 */
	public int addAppClickRecord(int appId, int useId, String appType) {
		// The primitive ints are autoboxed into the array. The reply is parsed with the same
		// toString rule as addDownloadRecord.
		Object[] parameters = new Object[] { appId, useId, appType };
		return Integer.parseInt(transport.call("addAppClickRecord", parameters)
				.toString());
	}

	/**
	 * 获取应用的预览图片
	 * 
	 * @param appId
	 *            应用Id
	 */
	@SuppressWarnings("unchecked")
	public List<Picture> getPicsByAppId(int appId) {
		Object[] parameters = new Object[] { appId };
		return (List<Picture>) transport.call("getPicsByAppId", parameters);
	}

	/**
	 * 获取应用广告获取
	 */
	@SuppressWarnings("unchecked")
	public List<Application> getAppAdvertisements(int pageCount, int pageSize) {
		Object[] parameters = new Object[] { pageCount, pageSize };
		return (List<Application>) transport.call("getAppAdvertisements",
				parameters);
	}

	/**
	 * 根据关键字进行搜索
	 * 
	 * @param keyword
	 *            关键字
	 */
	@SuppressWarnings("unchecked")
	public List<Application> getAppsByKeyword(String keyword) {
		Object[] parameters = new Object[] { keyword, REFLECTION_PKG };
		return (List<Application>) transport.call("getAppsByKeyword",
				parameters);
	}

	/**
	 * 获取广告应用信息
	 */
	@SuppressWarnings("unchecked")
	public List<Advertisement> getAdvertisementsApps(int startNum, int nums) {
		Object[] o = new Object[] { startNum, nums };
		return (List<Advertisement>) transport.call("getAdvertisementsApps", o);
	}

	/**
	 * 根据应用id获得应用对象的信息
	 */
	public Application getApplication(int appId) {
		Object[] o = new Object[] { appId, REFLECTION_PKG };
		return (Application) transport.call("getApplication", o);
	}

	/**
	 * 获取默认搜索关键字
	 */
	@SuppressWarnings("unchecked")
	public List<SearchKey> getDefaultSearchKeyWords() {
		Object[] o = new Object[] { REFLECTION_PKG };
		return (List<SearchKey>) transport.call("getDefaultSearchKeyWords", o);
	}

	/**
	 * 根据接收到的参数确定查询前N的关键字和 比较的天数
	 */
	@SuppressWarnings("unchecked")
	public List<SearchKey> getSearchKeyWords(int comparedays, int keyNum) {
		Object[] parameters = new Object[] { comparedays, keyNum };
		return (List<SearchKey>) transport.call("getSearchKeyWords", parameters);
	}

	/**
	 * 获取 每日推荐
	 * 
	 * @param typeId
	 *            当前类型Id
	 * 
	 * @param startNum
	 *            索引开始
	 * @param nums
	 *            一次取多少各
	 */
	public Recommend getRecommend(Integer typeId, int startNum, int nums) {
		Object[] parameters = new Object[] { typeId, startNum, nums,
				REFLECTION_PKG };
		return (Recommend) transport.call("getRecommend", parameters);
	}

	/**
	 * 获取当日推荐的类型
	 */
	public List<AppType> getRecommendTypeList() {
		Object[] parameters = new Object[] { REFLECTION_PKG };
		return (List<AppType>) transport.call("getRecommendTypeList",
				parameters);
	}

	/**
	 * 获取所有供应商
	 */
	@SuppressWarnings("unchecked")
	public List<Supplier> getSuppliers() {
		Object[] parameters = new Object[] { REFLECTION_PKG };
		return (List<Supplier>) transport.call("getSuppliers", parameters);
	}

	/**
	 * 获取轮播版本
	 */
	public int getPageVersion(int advType) {
		Object[] parameters = new Object[] { advType };
		// Unboxed like addActivityRecord: a null reply throws NullPointerException.
		return (Integer) transport.call("getPageVersion", parameters);
	}

	/**
	 * 检测应用在列表中应用是否存在
	 */
	public HashMap<String, Boolean> isAppsInclude(
			HashMap<String, Boolean> pkgNames) {
		Object[] parameters = new Object[] { pkgNames };
		// The argument map is sent whole. The reply is cast to HashMap with unchecked key and
		// value types.
		return (HashMap<String, Boolean>) transport.call("isAppsInclude",
				parameters);
	}

	/**
	 * 检测应用在列表中应用是否存在
	 */
	public boolean isAppInclude(String pkgName) {
		Object[] parameters = new Object[] { pkgName };
		// The reply is unboxed from Boolean, so a null reply throws NullPointerException instead
		// of meaning false.
		return (Boolean) transport.call("isAppInclude", parameters);
	}

	/**
	 * 获取用户信息
	 */
	public User getUserInfo(String name) {
		Object[] o = new Object[] { name, REFLECTION_PKG };
		return (User) transport.call("getUserInfo", o);
	}

	public User getUserInfoById(Integer userId) {
		Object[] o = new Object[] { userId, REFLECTION_PKG };
		// Same remote shape as getUserInfo, but looked up by numeric id instead of name.
		return (User) transport.call("getUserInfoById", o);
	}

	/**
	 * 更新个人用户资料
	 */
	public int updateUserInfo(User user) {
		Object[] o = new Object[] { user };
		// The User bean is sent as an object. The reply is unboxed to int like the other Integer
		// casts.
		return ((Integer) transport.call("updateUserInfo", o));
	}

	/**
	 * 获得已经参加和得奖的活动记录
	 */
	@SuppressWarnings("unchecked")
	public List<Activity> getUserAttendActivities(Integer startNum,
			Integer nums, String username) {
		Object[] parameters = new Object[] { startNum, nums, username,
				REFLECTION_PKG };
		return (List<Activity>) transport.call("getUserAttendActivities",
				parameters);
	}

	/**
	 * 获取所有的彩项
	 */
	@SuppressWarnings("unchecked")
	public List<Prize> getLotteryPrizes() {
		Object[] parameters = new Object[] { REFLECTION_PKG };
		return (List<Prize>) transport.call("getLotteryPrizes", parameters);
	}

	/**
	 * 获取中间的彩项 的信息
	 */
	@SuppressWarnings("unchecked")
	public List<Prize> getLotteryWinPrizes() {
		Object[] parameters = new Object[] { REFLECTION_PKG };
		return (List<Prize>) transport.call("getLotteryWinPrizes", parameters);
	}

	/**
	 * 增加奖励积分
	 */
	public int updateIntegral(String username, int integralPlanId) {
		Object[] parameters = new Object[] { username, integralPlanId,
				REFLECTION_PKG };
		// Sends a plan id, not a point amount. updateUserIntegral below sends an explicit amount
		// for a user id instead.
		return (Integer) transport.call("updateIntegral", parameters);
	}

	public int updateUserIntegral(int userId, int integral) {
		Object[] parameters = new Object[] { userId, integral };
		return (Integer) transport.call("updateUserIntegral", parameters);
	}

	/**
	 * 抽奖
	 */
	public Prize getLotteryPrize(String username, int lotteryCompPlanId) {
		Object[] parameters = new Object[] { username, lotteryCompPlanId,
				REFLECTION_PKG };
		// The reply is cast to Prize. The JSON-based lottery method further down reaches a Prize
		// through a Result instead.
		return (Prize) transport.call("getLotteryPrize", parameters);
	}

	/**
	 * 获取积分方案
	 */
	@SuppressWarnings("unchecked")
	public List<RewardIntegralPlan> getRewardIntegralPlans() {
		Object[] parameters = new Object[] { REFLECTION_PKG };
		return (List<RewardIntegralPlan>) transport.call(
				"getRewardIntegralPlans", parameters);
	}

	/**
	 * 根据新浪ID 获取 用户信息
	 */
	public User getUserBySinaWeiboId(String sinaWeiboId) {
		Object[] parameters = new Object[] { sinaWeiboId };
		return (User) transport.call("getUserBySinaWeiboId", parameters);
	}

	/**
	 * 根据腾讯ID 获取 用户信息
	 */
	public User getUserByTencentWeiboId(String tencentWeiboId) {
		Object[] parameters = new Object[] { tencentWeiboId };
		return (User) transport.call("getUserByTencentWeiboId", parameters);
	}

	/**
	 * 分享好友成功之后，用于Server记录
	 */
	public int addSharedNum(Integer appId, Integer activityId) {
		Object[] parameters = new Object[] { appId, activityId };
		// Both ids are boxed Integers and may be null, because they are placed in the array
		// without checks.
		return (Integer) transport.call("addSharedNum", parameters);
	}

	/**
	 * 获取评论
	 */
	@SuppressWarnings("unchecked")
	public List<Comment> getAppComment(Integer appId) {
		Object[] parameters = new Object[] { appId, REFLECTION_PKG };
		return (List<Comment>) transport.call("getAppComment", parameters);
	}

	/**
	 * 发表评论
	 */
	public Comment addComment(Comment comment) {
		Object[] parameters = new Object[] { comment, REFLECTION_PKG };
		// The reply is cast to Comment. uploadComment below decodes a Comment out of a JSON Result
		// instead.
		return (Comment) transport.call("addComment", parameters);
	}

	/**
	 * 获取软件新闻
	 */
	@SuppressWarnings("unchecked")
	public List<News> getAppNews(Integer appId) {
		Object[] parameters = new Object[] { appId, REFLECTION_PKG };
		return (List<News>) transport.call("getAppNews", parameters);
	}

	/**
	 * 获取正在进行中的活动
	 */
	@SuppressWarnings("unchecked")
	public List<Activity> getOpenActivities(Integer startNum, Integer nums) {
		Object[] parameters = new Object[] { startNum, nums, REFLECTION_PKG };
		return (List<Activity>) transport.call("getOpenActivities", parameters);
	}

	/**
	 * 获取已经结束活动
	 */
	@SuppressWarnings("unchecked")
	public List<Activity> getClosedActivities(Integer startNum, Integer nums) {
		Object[] parameters = new Object[] { startNum, nums, REFLECTION_PKG };
		return (List<Activity>) transport.call("getClosedActivities",
				parameters);
	}

	/**
	 * 修改用户密码
	 */
	public Integer modifyUserPwd(String username, String old_pwd, String new_pwd) {
		Object[] parameters = new Object[] { username, old_pwd, new_pwd };
		// The return type is a boxed Integer, so a null reply is passed through instead of
		// throwing, unlike the int-returning methods.
		return (Integer) transport.call("modifyUserPwd", parameters);
	}

	public int addAppDingRecord(Integer userId, Integer appId) {
		Object[] parameters = new Object[] { userId, appId };
		return (Integer) transport.call("addAppDingRecord", parameters);
	}

	/**
	 * 获取新闻
	 */
	@SuppressWarnings("unchecked")
	public List<News> getNews() {
		Object[] parameters = new Object[] { REFLECTION_PKG };
		// Sends only REFLECTION_PKG.
		return (List<News>) transport.call("getNews", parameters);
	}

	/**
	 * 获取新闻
	 */
	@SuppressWarnings("unchecked")
	public List<News> getNews(Integer type, Integer start, Integer size) {
		// Uses the same remote name as getNews() above. The two calls differ only in their
		// parameter list: here type, start and size come before REFLECTION_PKG.
		Object[] parameters = new Object[] { type, start, size, REFLECTION_PKG };
		return (List<News>) transport.call("getNews", parameters);
	}

	/**
	 * 获取最强游戏应用列表
	 * 
	 * @param typeId
	 *            类型Id
	 */
	@SuppressWarnings("unchecked")
	public List<FamousGame> getAppsByFamousGameTypeId(Integer typeId) {
		Object[] parameters = new Object[] { typeId, REFLECTION_PKG };
		return (List<FamousGame>) transport.call("getAppsByFamousGameTypeId",
				parameters);
	}

	/**
	 * 获取应用信息
	 */
	@SuppressWarnings("unchecked")
	public List<Application> getAdviseApps(String appType, int startIndx,
			int nums) {
		Object[] parameters = new Object[] { appType, startIndx, nums,
				REFLECTION_PKG };
		return (List<Application>) transport.call("getAdviseApps", parameters);
	}

	/**
	 * 获取广告位信息
	 */
	@SuppressWarnings("unchecked")
	public List<Advertisement> getAdvertisements() {
		Object[] parameters = new Object[] { REFLECTION_PKG };
		return (List<Advertisement>) transport.call("getAdvertisements",
				parameters);
	}

	/**
	 * 获取活动信息
	 */
	@SuppressWarnings("unchecked")
	public List<Activity> getActivities() {
		Object[] parameters = new Object[] { REFLECTION_PKG };
		return (List<Activity>) transport.call("getActivities", parameters);
	}

	/**
	 * 获取活动提醒
	 */
	@SuppressWarnings("unchecked")
	public List<ActivityNotification> getActivityNotification() {
		Object[] parameters = new Object[] { REFLECTION_PKG };
		return (List<ActivityNotification>) transport.call(
				"getActivityNotification", parameters);
	}

	/**
	 * 获取活动提醒
	 */
	@SuppressWarnings("unchecked")
	public List<ActivityNotification> getActivityNotification(String username) {
		Object[] parameters = new Object[] { username, REFLECTION_PKG };
		// Same remote name as the no-argument overload, with the username placed before
		// REFLECTION_PKG.
		return (List<ActivityNotification>) transport.call(
				"getActivityNotification", parameters);
	}

	/**
	 * 按供货商获取 软件列表
	 */
	@SuppressWarnings("unchecked")
	public List<Application> getSupplierApps(int providerId) {
		Object[] parameters = new Object[] { providerId, REFLECTION_PKG };
		return (List<Application>) transport
				.call("getSupplierApps", parameters);
	}

	/**
	 * 根据用户编号获得用户所发表的评论
	 */
	@SuppressWarnings("unchecked")
	public List<Comment> getCommentsByUserId(Integer userId) {
		Object[] parameters = new Object[] { userId, REFLECTION_PKG };
		return (List<Comment>) transport.call("getCommentsByUserId", parameters);
	}

	/**
	 * 获取摇一摇内容
	 */
	@SuppressWarnings("unchecked")
	public List<ShutterContent> getShutterContent() {
		Object[] parameters = new Object[] { REFLECTION_PKG };
		return (List<ShutterContent>) transport.call("getShutterContent",
				parameters);
	}

	/**
	 * 获取猜你喜欢
	 * 
	 * @param len
	 *            获取的个数
	 */
	@SuppressWarnings("unchecked")
	public List<GuessYouLike> getGuessYouLikeRandomList(Integer len) {
		// Same remote name as the no-argument getGuessYouLikeRandomList, with the count placed
		// before REFLECTION_PKG.
		Object[] parameters = new Object[] { len, REFLECTION_PKG };
		return (List<GuessYouLike>) transport.call(
				"getGuessYouLikeRandomList", parameters);
	}

	/**
	 * 根据应用包名获取应用信息
	 */
	public Application getAppByPkgName(String pkgname) {
		Object[] parameters = new Object[] { pkgname, REFLECTION_PKG };
		return (Application) transport.call("getAppByPkgName", parameters);
	}

	/**
	 * 获取供货所有应用列表
	 * 
	 * @param supplierId
	 *            供货商Id
	 * @param start
	 *            分页开始位置
	 * @param len
	 *            分页的长度
	 */
	public Supplier getSupplierInfo(int supplierId, int start, int len) {
		Object[] parameters = new Object[] { supplierId, start, len,
				REFLECTION_PKG };
		// Returns a single Supplier. Paging values start and len travel with the supplier id.
		return (Supplier) transport.call("getSupplierInfo", parameters);
	}

	/**
	 * 通过同类型游戏id获取游戏列表
	 */
	@SuppressWarnings("unchecked")
	public List<Application> getFamousGameAppsById(Integer typeId,
			int pageCount, int pageSize) {
		Object[] parameters = new Object[] { typeId, pageCount, pageSize,
				REFLECTION_PKG };
		return (List<Application>) transport.call("getFamousGameAppsById",
				parameters);
	}

	/**
	 * 根据用户名获取当前用户发表的应用评论的数量
	 */
	public Integer getUserCommentNum(String username) {
		Object[] parameters = new Object[] { username };
		// A boxed return, so a null reply reaches the caller as null.
		return (Integer) transport.call("getUserCommentNum", parameters);
	}

	/**
	 * 获取个性化推荐列表
	 */
	@SuppressWarnings("unchecked")
	public List<Application> getTopListDIYList(String username) {
		Object[] parameters = new Object[] { username, REFLECTION_PKG };
		return (List<Application>) transport.call("getTopListDIYList",
				parameters);
	}

	/**
	 * 获取用户购物车
	 */
	@SuppressWarnings("unchecked")
	public List<UserBuyItem> getUserBuyList(String username) {
		Object[] parameters = new Object[] { username, REFLECTION_PKG };
		return (List<UserBuyItem>) transport.call("getUserBuyList", parameters);
	}

	/**
	 * 添加充值积分
	 */

	public Integer addPayIntegral(String username, Integer addIntergral) {
		Object[] parameters = new Object[] { username, addIntergral,
				REFLECTION_PKG };
		// Unlike updateUserIntegral, this sends a username and REFLECTION_PKG alongside the
		// amount.
		return (Integer) transport.call("addPayIntegral", parameters);
	}

	/**
	 * 获取最热应用
	 */
	@SuppressWarnings("unchecked")
	public List<Application> getHotestApps(int page, int mount) {
		Object[] parameters = new Object[] { page, mount, REFLECTION_PKG };
		return (List<Application>) transport.call("getHotestApps", parameters);
	}

	@SuppressWarnings("unchecked")
	public List<Application> getTopListDIYListById(Integer topListId, int page,
			int mount) {
		Object[] parameters = new Object[] { topListId, page, mount,
				REFLECTION_PKG };
		return (List<Application>) transport.call("getTopListDIYListById",
				parameters);
	}

	/**
	 * 增加用户运行apk记录
	 */
	public int addStartRecord(Integer userId, Integer runningTime, Integer appId) {
		Object[] parameters = new Object[] { userId, runningTime, appId };
		// No REFLECTION_PKG. The reply is unboxed, so null throws NullPointerException.
		return (Integer) transport.call("addStartRecord", parameters);
	}

	/**
	 * 获取应用的包名列表
	 */
	@SuppressWarnings("unchecked")
	public List<Application> getAppPkgs(Integer bigImage) {
		Object[] parameters = new Object[] { bigImage, REFLECTION_PKG };
		return (List<Application>) transport.call("getAppPkgs", parameters);
	}

	public Integer addSpecialActivity(String username, String name,
			Integer activityType) {
		Object[] parameters = new Object[] { username, name, activityType };
		return (Integer) transport.call("addSpecialActivity", parameters);
	}

	/**
	 * 检查更新 通过包名获取该应用最新版本的版本名
	 * @param apps
	 *            待检查的应用
	 */
	@SuppressWarnings("unchecked")
	public List<Application> checkUpdate(List<Application> apps) {
		Object[] parameters = new Object[] { apps, REFLECTION_PKG };
		// The whole caller list is sent as one argument. A separate list is cast back from the
		// reply.
		return (List<Application>) transport.call("checkUpdate", parameters);
	}

	//获取指定Id的自定义应用列表
	//id 列表Id，startIndex 开始位置，len 数量
	@SuppressWarnings("unchecked")
	public List<Application> getDIYListById(Integer id, Integer startIndex,
			Integer len) {
		Object[] parameters = new Object[] { id, startIndex, len, REFLECTION_PKG};
		return (List<Application>) transport.call(
				"getDIYListById", parameters);
	}
	
	//获取游戏摇一摇的摇素材 和显示的素材
	@SuppressWarnings("unchecked")
	public List<ShutterContent> getShutterGameContent() {
		Object[] parameters = new Object[] {REFLECTION_PKG};
		return (List<ShutterContent>) transport.call(
				"getShutterGameContent",parameters);
	}

	
	//签到
	public Integer signToday(String username,String lat,String lon,String placemark){
		// Shares the remote name with signToday(int, ...) below. Java picks the overload from the
		// static type of the first argument. This version casts the reply to Integer, while the
		// other expects a JSON Result string.
		Object [] parameters=new Object[]{username,lat,lon,placemark};
		return (Integer) transport.call("signToday", parameters);
	}

	public Integer addUserClickRecord(Integer appId,Integer userId,Integer type,Integer from){
		Object [] parameters=new Object[]{appId,userId,type,from};
		// The boxed Integer arguments are sent as they are, nulls included.
		return (Integer) transport.call("addUserClickRecord", parameters);
	}
	
	public String getLayoutAddress(){
		// Passes null instead of an argument array. How a missing parameter list is encoded is
		// left to XMPPTransportSE.
		return (String) transport.call("getLayoutAddress", null);
	}
	
	public String getUpdateAddress(){
		return (String) transport.call("getUpdateAddress", null);
	}

	public String getSDKVersion() {
		// A constant that involves no remote call and does not read VER_CODE or REFLECTION_PKG.
		return "1.9.0";
	}
	
	public int isLongTimeNoSee(String username){
		Object [] parameters=new Object[]{username};
		// The reply is unboxed to int, so a null reply throws NullPointerException.
		return (Integer) transport.call("isLongTimeNoSee", parameters);
	}
	
	public Recommend getAppTypeInfo(Integer appTypeId, Integer startIndex, Integer len){
		Object [] parameters=new Object[]{appTypeId, startIndex, len,REFLECTION_PKG};
		// Returns a Recommend, like getRecommend, but keyed by an app type id.
		return (Recommend) transport.call("getAppTypeInfo", parameters);
	}
	
	/**
	 * 获取排行分类
	 */
	@SuppressWarnings("unchecked")
	public List<AppType> getSortTypeList() {
		Object[] parameters = new Object[] { REFLECTION_PKG };
		return (List<AppType>) transport.call("getSortTypeList", parameters);
	}
	
	public int userBingEmail(String username,String email){
		Object[] parameters = new Object[] { username,email };
		// The reply is cast to Integer and unboxed. Only the username and email are sent.
		return (Integer) transport.call("userBingEmail", parameters);
	}
	
	@SuppressWarnings("unchecked")
	public List<Application> getDanBaoTuijianList(Integer len) {
		Object[] parameters = new Object[] { len, REFLECTION_PKG};
		return (List<Application>) transport.call(
				"getDanBaoTuijianList", parameters);
	}
	
	// 同步任务
	@SuppressWarnings("unchecked")
	public ArrayList<Task> syncDailyTask(Integer userId) {
		// The reply is JSON text decoded as List of Task. The cast to ArrayList relies on Gson
		// building an ArrayList for a List target. A null reply makes fromJson return null, which
		// is then returned.
		final Gson gson = new Gson();
		Object[] parameters = new Object[] {userId};
		String str = (String) transport.call("syncDailyTask", parameters);
		Type typeT= new TypeToken<List<Task>>(){}.getType(); 
		return (ArrayList<Task>) gson.fromJson(str, typeT);
	}
	
	public Result uploadDownloadRecord(DownloadRecord downloadRecord) {
		final Gson gson = new Gson();
		// The record is first serialised to a JSON string, so the server receives text rather than
		// the bean.
		Object[] parameters = new Object[] { gson
				.toJson(downloadRecord) };
		String json = (String) transport.call("uploadDownloadRecord",
				parameters);
		// The reply is decoded into Result as received: the rst field is left raw and resultObj is
		// not set.
		return gson.fromJson(json, Result.class);
	}
	
	/**
	 * Two-stage decode: the outer JSON becomes a Result, then its rst string is decoded again into
	 * a Comment stored as resultObj. Unlike searchApp and lottery, rst is not cleared, so callers
	 * see both the raw text and the decoded Comment.
	 */
	public Result uploadComment(Comment comment) {
		final Gson gson = new Gson();
		Object[] parameters = new Object[] { gson.toJson(comment) };
		String result = (String) transport.call("uploadComment", parameters);
		Result rtn = gson.fromJson(result, Result.class);
		// A null rst makes fromJson return null, so resultObj is simply null. A null Result, from
		// a null reply, throws NullPointerException here.
		rtn.setResultObj(gson.fromJson(rtn.getRst(), Comment.class));
		return rtn;
	}
	
	public Result uploadDingRecord(int userId,int appId) {
		final Gson gson = new Gson();
		Object[] parameters = new Object[] { userId,appId };
		String result = (String) transport.call("uploadDingRecord", parameters);
		// Only the outer Result is decoded. rst stays as text and resultObj is left unset.
		Result rtn = gson.fromJson(result, Result.class);
		return rtn;
	}
	
	/**
	 * The server places a JSON array in rst. It is decoded through a TypeToken into a List of
	 * Application, stored in resultObj, and then rst is nulled so only the decoded form remains.
	 */
	public Result searchApp(int pageIndex,String keyword){
		final Gson gson = new Gson();
		Object[] parameters = new Object[] { pageIndex, keyword };
		String r = (String) transport.call("searchApp", parameters);
		Result result = gson.fromJson(r, Result.class);
		Type typeT = new TypeToken<List<Application>>() {
		}.getType();
		result.setResultObj(gson.fromJson(result.getRst(), typeT));
		result.setRst(null);
		return result;
	}
	
	public Result attendActivity(int activityId,int userId){
		final Gson gson = new Gson();
		Object[] parameters = new Object[] { activityId, userId };
		String r = (String) transport.call("attendActivity", parameters);
		Result result = gson.fromJson(r, Result.class);
		// rst is copied undecoded into resultObj and is also kept in rst, unlike convert, which
		// clears it.
		result.setResultObj(result.getRst());
		return result;
	}
	
	public Result lottery(int userId,int planId){
		final Gson gson = new Gson();
		Object[] parameters = new Object[] { userId, planId};
		String r = (String) transport.call("lottery", parameters);
		Result result = gson.fromJson(r, Result.class);
		// The nested JSON in rst becomes a Prize. rst is then cleared so callers read only
		// resultObj.
		result.setResultObj(gson.fromJson(result.getRst(), Prize.class));
		result.setRst(null);
		return result;
	}
	
	public Result register(User user){
		final Gson gson = new Gson();
		// Sends the user as JSON, unlike registerUser, which sends the bean with a JID. The reply
		// goes through the same move-rst-to-resultObj steps as convert.
		Object[] parameters = new Object[] { gson.toJson(user) };
		String r = (String) transport.call("register", parameters);
		Result result = gson.fromJson(r, Result.class);
		result.setResultObj(result.getRst());
		result.setRst(null);
		return result;
	}
	
	public Result uploadUserInfo(User user){
		final Gson gson = new Gson();
		Object[] parameters = new Object[] { gson.toJson(user) };
		// Same steps as register: resultObj takes the raw rst value and rst is cleared.
		String r = (String) transport.call("uploadUserInfo", parameters);
		Result result = gson.fromJson(r, Result.class);
		result.setResultObj(result.getRst());
		result.setRst(null);
		return result;
	}
	
	public Result uploadShareRecord(ShareRecord record){
		final Gson gson = new Gson();
		Object[] parameters = new Object[] { gson.toJson(record) };
		String r = (String) transport.call("uploadShareRecord", parameters);
		// The outer Result is returned with rst untouched and no resultObj.
		Result result = gson.fromJson(r, Result.class);
		return result;
	}
	
	public Result rechargeReward(int userId,int money){
		final Gson gson = new Gson();
		Object[] parameters = new Object[] { userId, money };
		String r = (String) transport.call("rechargeReward", parameters);
		Result result = gson.fromJson(r, Result.class);
		result.setResultObj(result.getRst());
		result.setRst(null);
		return result;
	}
	
	/**
	 * The JSON-Result twin of the String-keyed signToday above. It sends a numeric user id and a
	 * message, then moves rst into resultObj.
	 */
	public Result signToday(int userId, String lat, String lon, String msg){
		final Gson gson = new Gson();
		Object[] parameters = new Object[] { userId, lat, lon, msg };
		String r = (String) transport.call("signToday", parameters);
		Result result = gson.fromJson(r, Result.class);
		result.setResultObj(result.getRst());
		result.setRst(null);
		return result;
	}
	
	public Result getSignNum(int userId){
		final Gson gson = new Gson();
		Object[] parameters = new Object[] { userId };
		// The reply handling matches convert, inlined here.
		String r = (String) transport.call("getSignNum", parameters);
		Result result = gson.fromJson(r, Result.class);
		result.setResultObj(result.getRst());
		result.setRst(null);
		return result;
	}
	
	public Result uploadStartApp(int userId,int appId){
		Object[] parameters = new Object[] { userId,appId };
		String r = (String) transport.call("uploadStartApp", parameters);
		// Delegates the Result handling to convert, so resultObj holds the raw rst value and rst
		// ends up null.
		return convert(r);
	}
	
	public Result uploadRuntime(int startId,int time){
		Object[] parameters = new Object[] { startId,time };
		// Same convert handling as uploadStartApp. The id and time are sent as boxed ints.
		String r = (String) transport.call("uploadRuntime", parameters);
		return convert(r);
	}
	
	public List<SignPrize> getSignPlan(){
		final Gson gson = new Gson();
		// No arguments are sent. The JSON array reply is decoded through a TypeToken into a List
		// of SignPrize.
		String json = (String) transport.call("getSignPlan", null);
		Type typeT = new TypeToken<List<SignPrize>>(){}.getType();
		return gson.fromJson(json, typeT);
	}
	
	
	/**
	 * Shared by uploadStartApp and uploadRuntime. It decodes the outer Result, copies the
	 * undecoded rst into resultObj and then clears rst. A null source makes fromJson return null,
	 * so setResultObj throws NullPointerException.
	 */
	private Result convert(String source){
		final Gson gson = new Gson();
		Result result = gson.fromJson(source, Result.class);
		result.setResultObj(result.getRst());
		result.setRst(null);
		return result;
	}

	/**
	 * 绑定手机号码
	 * 
	 * @param name
	 *            用户名
	 * @param phone
	 *            电话
	 */
	public String bindPhone(String name, String phone) {
		Object[] parameters = new Object[] { name, phone };
		// Returns the reply's toString. A null reply throws NullPointerException before
		// String.valueOf is reached.
		return String.valueOf(transport.call("bindPhone", parameters)
				.toString());

	}

	/**
	 * 获取所有商品
	 */
	public List<Good> getGoods() {
		final Gson gson = new Gson();
		// A null argument array, as in getSignPlan. The JSON array reply becomes a List of Good.
		String json = (String) transport.call("getGoods", null);
		Type typeT = new TypeToken<List<Good>>() {
		}.getType();
		return gson.fromJson(json, typeT);
	}

	/**
	 * 获取积分交易记录
	 * 
	 * @param userId
	 *            用户Id
	 */
	public List<IntegralRecord> getTradeRecords(int userId, int item, int size) {
		final Gson gson = new Gson();
		Object[] parameters = new Object[] { userId, item, size };
		// The three ints are forwarded in this order. The JSON array reply is decoded into
		// IntegralRecord elements.
		String rst = (String) transport.call("getTradeRecords", parameters);
		Type typeT = new TypeToken<List<IntegralRecord>>() {
		}.getType();
		return gson.fromJson(rst, typeT);
	}

	/**
	 * 交易
	 * 
	 * @param userId
	 *            用户Id
	 * @param goodId
	 *            兑换物品Id
	 */
	public Integer trade(int userId, int goodId) {
		Object[] parameters = new Object[] { userId, goodId };
		// Uses the same toString and parseInt rule as addDownloadRecord, then boxes the result to
		// Integer.
		return Integer.parseInt(transport.call("trade", parameters).toString());
	}

	/**
	 * 记录WF登录记录
	 */
	public void uploadWFLoginRecord(String interface_type, String mac,
			String subwayID) {
		Object[] parameters = new Object[] { interface_type, mac, subwayID };
		// The reply is discarded. The method returns once transport.call has returned.
		transport.call("uploadWFLoginRecord", parameters);
	}

	/**
	 * 记录WF下载记录
	 * 
	 * @param downloadRecord
	 *            下载记录
	 */
	public int uploadWFDownloadRecord(DownloadRecord downloadRecord) {
		final Gson gson = new Gson();
		Object[] parameters = new Object[] { gson
				.toJson(downloadRecord) };
		// The argument is JSON-encoded as in uploadDownloadRecord, but the reply is parsed as a
		// plain integer instead of a Result.
		return Integer.parseInt(transport.call("uploadWFDownloadRecord",
				parameters).toString());
	}

	/**
	 * 获取工具富集页的应用
	 */
	@SuppressWarnings("unchecked")
	public List<Application> getAppTools(Integer pageIndex, Integer pageSize) {
		final Gson gson = new Gson();
		Object[] parameters = new Object[] { pageIndex, pageSize };
		// Unlike the cast-based list methods, the reply is JSON text and no REFLECTION_PKG is
		// sent.
		String json = (String) transport.call("getAppTools", parameters);
		Type typeT = new TypeToken<List<Application>>() {
		}.getType();
		return gson.fromJson(json, typeT);
	}

	/***
	 * 上传安装记录
	 * 
	 * @param parameter
	 *            安装记录
	 */
	public int uploadInstallRecord(InstallRecord parameter) {
		final Gson gson = new Gson();
		Object[] parameters = new Object[] { gson.toJson(parameter) };
		String result = (String) transport
				.call("uploadInstallRecord", parameters);
		// Decoding through TypeToken of Integer gives the same result as Integer.class here. The
		// Integer is then unboxed, so a JSON null or null reply throws NullPointerException.
		Type typeT = new TypeToken<Integer>() {
		}.getType();
		return gson.fromJson(result, typeT);
	}

	/***
	 * 登录
	 * 
	 * @param user
	 *            用户
	 */
	public int wfLogin(User user) {
		final Gson gson = new Gson();
		Object[] parameters = new Object[] { gson.toJson(user) };
		// Unlike the other login methods, this one never touches JabberRPC.sid. It only returns
		// the decoded integer.
		String result = (String) transport.call("wfLogin", parameters);

		Type typeT = new TypeToken<Integer>() {
		}.getType();
		return gson.fromJson(result, typeT);

	}

	/**
	 * 上传用户建议
	 */
	public int uploadFeedBack(FeedBack feedString) {
		final Gson gson = new Gson();
		Object[] parameters = new Object[] { gson.toJson(feedString) };
		// The FeedBack bean is sent as JSON, and the reply goes through toString and parseInt.
		return Integer.parseInt(transport.call("uploadFeedBack", parameters)
				.toString());
	}

	/***
	 * 上传启动记录
	 */
	public int uploadStartRecord(StartRecord parameter) {
		final Gson gson = new Gson();
		Object[] parameters = new Object[] { gson.toJson(parameter) };
		String result = (String) transport
				.call("uploadStartRecord", parameters);
		// Same integer decode and unboxing rule as uploadInstallRecord.
		Type typeT = new TypeToken<Integer>() {
		}.getType();
		return gson.fromJson(result, typeT);
	}

	/***
	 * 上传统计
	 */
	public int uploadStatistics(Statistics statistics) {
		final Gson gson = new Gson();
		Object[] parameters = new Object[] { gson.toJson(statistics) };
		String result = (String) transport.call("uploadStatistics", parameters);
		// Same integer decode as uploadStartRecord: a reply such as "1" gives 1, and a null reply
		// throws on unboxing.
		Type typeT = new TypeToken<Integer>() {
		}.getType();
		return gson.fromJson(result, typeT);
	}

}
