/*
 * Holds app-wide string constants: identifiers, server locations for updates and the main page
 * feed, preference keys and the REMARK_ values; it has no behavior.
 */
package com.melvetro.gc.utils;

public class Common {
	public static final String PACKAGE_NAME = "com.melvetro.gc";

	/**
	 * Same value as PACKAGE_NAME, but the two are separate constants, so changing one does not
	 * change the other.
	 */
	public static final String ROM_PACKAGE_NAME = "com.melvetro.gc";
	/**
	 * Also appears as the last path segment of UPDATE_SERVER; the two strings are not linked, so
	 * changing one does not change the other.
	 */
	public static final String APPLICATION_ID = "510001";
	public static final String APPLICATION_LIST = "default_list";
	public static final String APPLICATION_NAME = "weifengGC";

	public static final String APPLICATION_GAME_STAT = "gamestat";
	public static final String APPLICATION_USER_STATUS = "userstatus";
	public static final String DEFAULT_PASSWORD = "000000";

	/**
	 * Ends with a separator, so a name appended by plain concatenation lands inside this folder.
	 */
	public static final String UPDATE_SERVER = "http://203.0.113.42/example/lmstation/example_gc/510001/";
	public static final String UPDATE_DOWNLOAD_FOLDER = "weifengGC/update";
	public static final String UPDATE_VERSION_JSON = "version.json";
	public static final String UPDATE_APK_NAME = "weifengGC.apk";

	public static final String MAIN_URL = "http://203.0.113.42/example/main_page/adjson/adJson.json";

	public static final String GOOGLE_VOICE_URL = "http://203.0.113.42/example/lmstation/GoogleVoice.apk";

	public static final String PREFERRENCE_MAIN_VENDOR_JSON = "mainvendorjson";
	public static final String PREFERRENCE_MAIN_VENDOR_VER = "mainvendorver";

	public static final String PREFERRENCE_MAIN_GAME_JSON = "maingamejson";
	public static final String PREFERRENCE_MAIN_GAME_VER = "maingamever";

	public static final String REMARK_RECOM = "colume";
	public static final String REMARK_SUPPLIER = "supplier";
	public static final String REMARK_FG = "famousgame";
	public static final String REMARK_LIST = "top";
	public static final String REMARK_NETG = "famous_netgame";
	public static final String REMARK_PCG = "famous_pcgame";
	public static final String REMARK_PAYG = "famous_paygame";

	public static final String NOTIFICATION_INFO = "sysinfo";

}
