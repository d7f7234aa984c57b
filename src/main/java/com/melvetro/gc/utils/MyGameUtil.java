/*
 * Caches, as JSON in app preferences, the installed non-system games whose package names appear in
 * a catalog kept in the "gamestat" preferences, and looks up game ids from that cache.
 * updateStatContent fetches catalog entries on a worker thread and appends them to "statcontent";
 * createListfromLocal matches that catalog against installed packages; getMyGameListByNet runs the
 * match on a thread and saves it under "mygame"; getMyGameList and getMyGameID only read "mygame".
 * Each step feeds the one after it, so an empty store starts a refresh and callers see the result
 * only on a later call.
 */
package com.melvetro.gc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.service.EasyPlayService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyGameUtil {
	/**
	 * Codes sent by getMyGameListByNet: SUCCESS for a non-empty match, FAIL when
	 * createListfromLocal returns null, NODATA for an empty match.
	 */
	public static final int GET_MYGAME_SUCCESS=100;
	public static final int GET_MYGAME_FAIL=101;
	public static final int GET_MYGAME_NODATA=102;

	private Context mContext;

	/**
	 * Written both by getMyGameList on the caller's thread and by the worker thread in
	 * getMyGameListByNet.
	 */
	private List<GameInfor> listGi;
	public MyGameUtil(Context mContext) {
		this.mContext = mContext;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		};
	};
	
	/**
	 * Returns null both when "mygame" is absent and when it parses to an empty list, so callers
	 * cannot tell the two apart.
	 */
	public List<GameInfor> getMyGameList(){
		Gson gson = new Gson();
		String strMyGame = AppPreferencesUtil.getStringPref(mContext, "mygame", "");
		if(!strMyGame.equals("")){
			listGi = gson.fromJson(strMyGame, new TypeToken<List<GameInfor>>(){}.getType());
			if(listGi!=null&&listGi.size()>0){
				return listGi;
			}
		}
		return null;
	}
	
	/**
	 * Returns the id of the first cached game with this package name, or 0 when none matches or an
	 * exception is thrown. Only a missing cache, not a failed match, starts getMyGameListByNet,
	 * with no handler, so this call still returns 0.
	 */
	public long getMyGameID(String pkgname){
		long gameId=0l;
		try {
			List<GameInfor> list = getMyGameList();
			if(list!=null&&list.size()>0){
				int size = list.size();
				GameInfor info;
				for(int i=0;i<size;i++){
					info = list.get(i);
					if(info.GetPackageName().equals(pkgname)){
						gameId = info.GetGameID();
						return gameId;
					}
				}
			}else{
				getMyGameListByNet(null);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gameId;
	}
	
	
	/**
	 * Runs createListfromLocal on a new thread; a non-empty result is saved as JSON under
	 * "mygame", an empty one clears it, and null leaves it as it was. The matching code goes to
	 * handler only if one is given.
	 */
	public void getMyGameListByNet(final Handler handler){
		new Thread(){
			@Override
			public void run() {
				listGi = createListfromLocal();
				if (listGi != null && listGi.size() > 0) {
					Gson gson = new Gson();
					String str = gson.toJson(listGi);
					AppPreferencesUtil.setStringPref(mContext, "mygame", str);
					if (handler != null) {
						handler.sendEmptyMessage(GET_MYGAME_SUCCESS);
					}
				} else if (listGi != null && listGi.size() == 0){
					AppPreferencesUtil.setStringPref(mContext, "mygame", "");
					if (handler != null) {
						handler.sendEmptyMessage(GET_MYGAME_NODATA);
					}
				} else {
					if (handler != null) {
						handler.sendEmptyMessage(GET_MYGAME_FAIL);
					}
				}
			}
		
		}.start();
	
	
	
	}
	
	/**
	 * Lists installed non-system packages, other than "com.melvetro.gc" itself, whose names appear in
	 * "statcontent". Returns an empty list when none match. Returns null when the stored list is
	 * missing or empty, and starts a fetch, so this call cannot see that fetch's data.
	 */
	public List<GameInfor> createListfromLocal(){
		Gson gson =new Gson();
		SharedPreferences prefs=mContext.getSharedPreferences("gamestat", Context.MODE_PRIVATE);
		String content=prefs.getString("statcontent", "");
		List<Application> listData = gson.fromJson(content, new TypeToken<List<Application>>(){}.getType());
		//本地没有游戏包名数据时，从服务器更新
		if(listData!=null&&listData.size()>0){
			List<GameInfor> list = new ArrayList<GameInfor>();
			GameInfor gi;
			String strGameName;
			String strVersion;
			long code;
			
			//获取手机上已安装的应用
			PackageManager pManager = mContext.getPackageManager();
			PackageInfo pak;
			List<PackageInfo> paklist = pManager.getInstalledPackages(0);	
			
			HashMap<String, Integer> hm=new HashMap<String, Integer>();
			// A package listed twice keeps the id of its later entry, since put replaces the
			// value.
			for (Application app :listData) {
				hm.put(app.getPackageName(), app.getId());
			}
			
			for(int i=0;i<paklist.size();i++){
				pak = paklist.get(i);
				//判断是否为系统应用
				if((pak.applicationInfo.flags & pak.applicationInfo.FLAG_SYSTEM)<=0 && !pak.packageName.equals("com.melvetro.gc")){
					if(hm.containsKey(pak.packageName)){
						gi = new GameInfor();
						String strPackageName = pak.packageName;
						strGameName = pManager.getApplicationLabel(pak.applicationInfo).toString();
						code = pak.versionCode;
						strVersion = pak.versionName;
						gi.SetGameName(strGameName);
						gi.SetPackageName(strPackageName);
						gi.SetGameVersion(strVersion);
						gi.SetGameVersionCode(code);
						gi.SetGameID(hm.get(pak.packageName));
						list.add(gi);
					}
					
				}
			}
			return list;
		}else{
			updateStatContent();
		}
		return null;
	}
	
	public void updateStatContent(){
		new Thread(){
			@Override
			public void run() {
				try {
					Gson gson =new Gson();
					SharedPreferences prefs=mContext.getSharedPreferences("gamestat", Context.MODE_PRIVATE);
					EasyPlayService esp=EasyPlayService.getEasyPlayService();
					int id= prefs.getInt("statid", 0);
					List<Application> listData=esp.getAppPkgs(id);
					if (listData != null && listData.size() > 0) {
						String oldStr=prefs.getString("statcontent", "");
						//此列表为最新的数据
						String newStr=gson.toJson(listData);
						//如果获取过信息，则向list中追加此数据
						String content="";
						// Splices the two JSON arrays as text: old "[A]" loses its last "]" and
						// new "[B]" its first "[", giving "[A,B]".
						if(!oldStr.equals("")){
							int lastindex=oldStr.lastIndexOf("]");
							String oldHead=oldStr.substring(0,lastindex);
							String newTail=newStr.substring(1);
							content=oldHead+","+newTail;
						}else{
							content=newStr;
						}
						// The last fetched entry's id becomes "statid" and is passed to getAppPkgs
						// on the next run; nothing is written when the fetch returns null or an
						// empty list.
						id=listData.get(listData.size()-1).getId();
						
						SharedPreferences.Editor ed=prefs.edit();
						ed.putString("statcontent", content);
						ed.putInt("statid", id);
						ed.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start(); 
	}
	
	
}
