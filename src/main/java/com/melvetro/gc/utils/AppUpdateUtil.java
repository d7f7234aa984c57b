/*
 * Checks installed games for newer server versions and shows a notification with the number found.
 * getData takes the game list from MyGameUtil, and getUpdateApp turns it into Application records
 * and calls checkUpdate on a background thread. The filtered list is posted as GET_VERSION_SUCCESS
 * to the handler field, which shows the count through NotificationMgr when it is above zero.
 */
package com.melvetro.gc.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melvetro.gc.download.MultiDownLoadDBHelper;
import com.melvetro.gc.download.MultiDownloadService;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.service.EasyPlayService;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateUtil {

	public static final int GET_VERSION_SUCCESS = 1024;

	private Context mContext;
	private List<GameInfor> listGi;
	private List<Application> listApp;

	private MyGameUtil mgu;

	public AppUpdateUtil(Context context) {
		this.mContext = context;
		mgu = new MyGameUtil(mContext);
	}

	public void getData() {
		listGi = mgu.getMyGameList();
		if (listGi != null && listGi.size() > 0){
			getUpdateApp(listGi, handler);
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so the
	 * constructor must run on a thread with a Looper, normally the main one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_VERSION_SUCCESS:
				List<Application> list = (List<Application>) msg.obj;
				int count = list.size();
				if (count > 0) {
					NotificationMgr nm = new NotificationMgr(mContext);
					nm.showNotification(count);
				}
				break;
			}
		}
	};

	/*
	 * 获取本地已安装游戏的版本信息
	 */
	public void getUpdateApp(final List<GameInfor> listData,
			final Handler handler) {
		new Thread() {
			public void run() {
				List<Application> apps = new ArrayList<Application>();
				for (GameInfor gi : listData) {
					String pkgName = gi.GetPackageName();
					String version = gi.GetGameVersion();
					long code = gi.GetGameVersionCode();
					Application app = new Application();
					app.setPackageName(pkgName);
					app.setVersion(version);
					app.setVersionCode(code);
					apps.add(app);
				}
				try {
					EasyPlayService eps = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					listApp = eps.checkUpdate(apps);
					if (listApp != null && listApp.size() > 0) {
						List<Application> list= new ArrayList<Application>();
						// Server entries are paired with request entries by index i, so the
						// response must keep the order of apps. Example, installed code 10: server
						// code 12 with a URL is added; server code 10 with a URL and no download
						// record has version "1.2" turned into "1.2.1" and is added; a null URL is
						// skipped.
						for (int i = 0; i < listApp.size(); i++) {
							Application tmpApp = listApp.get(i);
							if (tmpApp.getDownloadUrl() != null
									&& tmpApp.getVersionCode() > apps.get(i)
											.getVersionCode()) {
								list.add(tmpApp);
							}else if (tmpApp.getDownloadUrl() != null
									&& tmpApp.getVersionCode() <= apps
											.get(i).getVersionCode()) {
								MultiDownLoadDBHelper.Info infoTmp = MultiDownloadService.getDownLoadInfoByPkgName(tmpApp.getPackageName());
								if (infoTmp == null) {
									tmpApp.setVersion(tmpApp.getVersion() + ".1");
									list.add(tmpApp);
								}
							}
						}
						// Nothing is sent when checkUpdate returns null or empty, or throws; a
						// list that is sent may still be empty.
						Message msg = new Message();
						msg.what = GET_VERSION_SUCCESS;
						msg.obj = list;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
