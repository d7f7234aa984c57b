/*
 * Fetches storefront content from EasyPlayService off the main thread and reports each result to a
 * caller-supplied Handler as a Message whose what field is one of the codes below. Every public
 * method starts a new Thread, obtains the service for MyApplication.CHANNEL_ID, calls one service
 * method and sends either a filled Message or an empty ERROR message; caught exceptions also
 * become ERROR. Several methods first compare the server's page version with an int stored in app
 * preferences and fetch only when they differ, passing the new version in arg1. This class reads
 * those preferences but never writes them, so a stored value changes only where a receiver saves
 * it.
 */
package com.melvetro.gc.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.privaria.easyplay.bean.v1_9_3.AppType;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.bean.v1_9_3.FamousGame;
import com.privaria.easyplay.bean.v1_9_3.PageVersion;
import com.privaria.easyplay.bean.v1_9_3.Recommend;
import com.privaria.easyplay.bean.v1_9_3.ShutterContent;
import com.privaria.easyplay.bean.v1_9_3.Supplier;
import com.privaria.easyplay.service.EasyPlayService;

import java.util.List;

/**
 * @TODO 广告位工具类
 * @Description 请求更新广告位内容工具类
 * 
 */
public class Main_Advertisements {

	/**
	 * Used only to read version preferences; each worker thread keeps this object, and so the
	 * context, reachable until it finishes.
	 */
	private Context mContext;
	/**
	 * Game type ids passed as typeid; they are also added to LIST_LIST and SUPPLIER_ITEM_LIST to
	 * pick a reply code, so their values must stay 1, 2 and 3.
	 */
	public final static int NET = 1;
	public final static int PAY = 2;
	public final static int PC = 3;

	/**
	 * Values for Message.what. The FAMOUSGAME_*_LIST and *GAMEAPP_LIST codes are reached by
	 * arithmetic rather than by name, so these numbers must stay contiguous: LIST_LIST + NET =
	 * 1004 and SUPPLIER_ITEM_LIST + PC = 1013.
	 */
	public final static int ERROR = 1000;
	public final static int FAMOUSSUPPLIER_LIST = 1001;
	public final static int RECOMMEND_LIST = 1002;
	public final static int LIST_LIST = 1003;
	public final static int FAMOUSGAME_NET_LIST = 1004;
	public final static int FAMOUSGAME_PAY_LIST = 1005;
	public final static int FAMOUSGAME_PC_LIST = 1006;
	public final static int SHUTTER = 1007;
	public final static int APP = 1008;
	public final static int RECOMMEND_ITEM_LIST = 1009;
	public final static int SUPPLIER_ITEM_LIST = 1010;

	public final static int NETGAMEAPP_LIST = 1011;
	public final static int PAYGAMEAPP_LIST = 1012;
	public final static int PCGAMEAPP_LIST = 1013;
	public final static int DIY_LIST = 1014;
	/**
	 * Sent only by getFamousSupplierList when position is non-zero and the version is unchanged,
	 * so that caller gets a reply even when nothing is fetched.
	 */
	public final static int FAMOUSSUPPLIER_LIST_SAME = 1015;
	public final static int CLASSAPPS = 1016;

	public Main_Advertisements(Context context) {
		mContext = context;
	}

	/**
	 * Refreshes the famous-game list for typeid when the page version changed. Any typeid other
	 * than NET or PAY reads the FAMOUS_LOCAL_GAME version. The stored version comes from one key
	 * shared by all types, while getFamousGameAppList keeps one key per type.
	 */
	public void getFamousGameList(final int typeid, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					// The game page of this type, as getFamousGameAppList reads it.
					int newversion = eps
							.getPageVersion((typeid == NET ? PageVersion.PAGE_TYPE.ONLINE_GAME
									: typeid == PAY ? PageVersion.PAGE_TYPE.PAY_GAME
									: PageVersion.PAGE_TYPE.FAMOUS_LOCAL_GAME).getIndex());
					// A missing preference reads as 0, so the first run fetches unless the server
					// version is also 0.
					int oldversion = AppPreferencesUtil
							.getIntPref(
									mContext,
									"famousgame_version", 0);

					// When the versions match, no message is sent at all, so a caller waiting on
					// this handler hears nothing.
					if (newversion != oldversion) {
						// 版本号不一样，请求更新页面FamousGame
						List<FamousGame> list = eps
								.getAppsByFamousGameTypeId(typeid);
						if (list != null) {
							Message msg = Message.obtain();
							// NET/PAY/PC map to FAMOUSGAME_NET/PAY/PC_LIST
							msg.what = LIST_LIST + typeid;
							msg.obj = list;
							msg.arg1 = newversion;
							handler.sendMessage(msg);
						} else {
							// ERROR is sent for a null result, and for a thrown exception below.
							handler.sendEmptyMessage(ERROR);
						}
					}
				} catch (Exception e) {
					// Any exception, including a failed service call, is reported as ERROR, so the
					// message alone does not tell which step failed.
					e.printStackTrace();
					handler.sendEmptyMessage(ERROR);
				}
			};
		}.start();
	}

	/**
	 * position selects which stored version key is compared: 0 uses supplier_version and stays
	 * silent when unchanged, while any other value uses supplier_version1 and replies
	 * FAMOUSSUPPLIER_LIST_SAME when unchanged. Both branches read the same FAMOUS_SUPPLIER page
	 * version and fetch the same getSuppliers list.
	 */
	public void getFamousSupplierList(final int position, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);

					if (position == 0) {
						int newversion = eps
								.getPageVersion(PageVersion.PAGE_TYPE.FAMOUS_SUPPLIER
										.getIndex());
						int oldversion = AppPreferencesUtil
								.getIntPref(
										mContext,
										"supplier_version",
										0);

						if (newversion != oldversion) {
							// 版本号不一样，请求更新页面Supplier
							List<Supplier> list = eps.getSuppliers();
							if (list != null) {
								Message msg = Message.obtain();
								msg.what = FAMOUSSUPPLIER_LIST;
								msg.obj = list;
								msg.arg1 = newversion;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(ERROR);
							}
						}
					} else {
						int newversion = eps
								.getPageVersion(PageVersion.PAGE_TYPE.FAMOUS_SUPPLIER
										.getIndex());
						// A separate key from position 0, so the two are tracked independently:
						// with the server at 5, supplier_version at 5 and supplier_version1 at 4,
						// position 0 sends nothing while position 1 fetches.
						int oldversion = AppPreferencesUtil
								.getIntPref(
										mContext,
										"supplier_version1",
										0);

						if (newversion != oldversion) {
							// 版本号不一样，请求更新页面Supplier
							List<Supplier> list = eps.getSuppliers();
							if (list != null) {
								Message msg = Message.obtain();
								msg.what = FAMOUSSUPPLIER_LIST;
								msg.obj = list;
								msg.arg1 = newversion;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(ERROR);
							}
						}  else {
							handler.sendEmptyMessage(FAMOUSSUPPLIER_LIST_SAME);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ERROR);
				}
			};
		}.start();
	}

	/**
	 * No version check: every call fetches the recommend type list and replies RECOMMEND_LIST or
	 * ERROR.
	 */
	public void getRecommendList(final Handler handler) {
		new Thread() {
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					List<AppType> list = eps.getRecommendTypeList();
					if (list != null) {
						Message msg = Message.obtain();
						msg.what = RECOMMEND_LIST;
						msg.obj = list;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ERROR);
				}
			};
		}.start();
	}

	/**
	 * Same unconditional flow as getRecommendList, but uses getAppTypeList and replies LIST_LIST.
	 */
	public void getListList(final Handler handler) {
		new Thread() {
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					List<AppType> list = eps.getAppTypeList();
					if (list != null) {
						Message msg = Message.obtain();
						msg.what = LIST_LIST;
						msg.obj = list;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ERROR);
				}
			};
		}.start();
	}

	/**
	 * Version-gated like the game lists and keyed on shutter_version; an unchanged version means
	 * no message.
	 */
	public void getShutterContent(final Handler handler) {
		new Thread() {
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					int newversion = eps
							.getPageVersion(PageVersion.PAGE_TYPE.SHUTTER
									.getIndex());
					int oldversion = AppPreferencesUtil.getIntPref(mContext,
							"shutter_version", 0);
					if (newversion != oldversion) {
						List<ShutterContent> list = eps.getShutterContent();
						if (list != null) {
							Message msg = Message.obtain();
							msg.what = SHUTTER;
							msg.obj = list;
							msg.arg1 = newversion;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(ERROR);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ERROR);
				}
			};
		}.start();
	}

	/**
	 * Fetches a single Application by id; a null from the service becomes ERROR instead of an APP
	 * message with a null obj.
	 */
	public void getAdvApp(final int id, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					Application app = eps.getApplication(id);
					if (app != null) {
						Message msg = Message.obtain();
						msg.what = APP;
						msg.obj = app;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ERROR);
				}
			};
		}.start();
	}

	/**
	 * start and len go to getRecommend unchanged for paging; no bounds are checked here.
	 */
	public void getRecommendById(final int id, final Handler handler,
			final int start, final int len) {
		new Thread() {
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					Recommend recommend = eps.getRecommend(id, start, len);
					if (recommend != null) {
						Message msg = Message.obtain();
						msg.what = RECOMMEND_ITEM_LIST;
						msg.obj = recommend;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ERROR);
				}
			};
		}.start();
	}

	/**
	 * Paged lookup of one supplier; the SUPPLIER_ITEM_LIST reply carries a single Supplier, not a
	 * list.
	 */
	public void getSupplierById(final int id, final Handler handler,
			final int start, final int len) {
		new Thread() {
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					Supplier supplier = eps.getSupplierInfo(id, start, len);
					if (supplier != null) {
						Message msg = Message.obtain();
						msg.what = SUPPLIER_ITEM_LIST;
						msg.obj = supplier;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ERROR);
				}
			};
		}.start();
	}

	/**
	 * Same fetch and reply as getFamousGameList, but each type compares against its own preference
	 * key.
	 */
	public void getFamousGameAppList(final int typeid, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					// Both default to 0, so a typeid other than NET, PAY or PC skips the fetch and
					// sends no message.
					int newversion = 0;
					int oldversion = 0;
					if (typeid == NET) {
						newversion = eps
								.getPageVersion(PageVersion.PAGE_TYPE.ONLINE_GAME
										.getIndex());
						oldversion = AppPreferencesUtil.getIntPref(mContext,
								"netgame_version", 0);
					} else if (typeid == PAY) {
						newversion = eps
								.getPageVersion(PageVersion.PAGE_TYPE.PAY_GAME
										.getIndex());
						oldversion = AppPreferencesUtil.getIntPref(mContext,
								"paygame_version", 0);
					} else if (typeid == PC) {
						newversion = eps
								.getPageVersion(PageVersion.PAGE_TYPE.FAMOUS_LOCAL_GAME
										.getIndex());
						oldversion = AppPreferencesUtil.getIntPref(mContext,
								"pcgame_version", 0);
					}

					if (newversion != oldversion) {
						// 版本号不一样，请求更新页面FamousGame
						List<FamousGame> list = eps
								.getAppsByFamousGameTypeId(typeid);
						if (list != null) {
							Message msg = Message.obtain();
							// For PAY (2): 1003 + 2 = 1005, which is FAMOUSGAME_PAY_LIST.
							msg.what = LIST_LIST + typeid;
							msg.obj = list;
							msg.arg1 = newversion;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(ERROR);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ERROR);
				}
			};
		}.start();
	}

	/**
	 * Paged fetch of the apps for one game type, with no version check.
	 */
	public void getFamousGameMoreAppList(final int typeid,
			final Handler handler, final int startIndex, final int len) {
		new Thread() {
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					// typeid goes to the service as is and also picks the reply code: for PAY,
					// 1010 + 2 = 1012, which is PAYGAMEAPP_LIST.
					List<Application> list = eps.getFamousGameAppsById(typeid,
							startIndex, len);

					if (list != null) {
						Message msg = Message.obtain();
						// NET/PAY/PC map to NET/PAY/PCGAMEAPP_LIST
						msg.what = SUPPLIER_ITEM_LIST + typeid;
						msg.obj = list;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ERROR);
				}
			};
		}.start();
	}

	/**
	 * Paged fetch of a DIY list by id with no version check, replying DIY_LIST.
	 */
	public void getDIYAppListById(final int id, final Handler handler,
			final int startIndex, final int len) {
		new Thread() {
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					List<Application> list = eps.getDIYListById(id, startIndex,
							len);
					if (list != null) {
						Message msg = Message.obtain();
						msg.what = DIY_LIST;
						msg.obj = list;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ERROR);
				}
			};
		}.start();
	}

	/**
	 * The reply carries the same Recommend type as getRecommendById; only the code CLASSAPPS,
	 * rather than RECOMMEND_ITEM_LIST, tells the two apart.
	 */
	public void getClassesAppsById(final int id, final Handler handler,
			final int start, final int len) {
		new Thread() {
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					Recommend recommend = eps.getAppTypeInfo(id, start, len);
					if (recommend != null) {
						Message msg = Message.obtain();
						msg.what = CLASSAPPS;
						msg.obj = recommend;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ERROR);
				}
			};
		}.start();
	}

}
