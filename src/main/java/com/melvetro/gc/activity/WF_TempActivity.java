/*
 * Shows a loading dialog and fetches one app by the typeid extra through
 * Main_Advertisements.getAdvApp. On an APP reply it opens that game's detail page through
 * GameDetail; any other reply shows a retry toast. On both paths the activity finishes after the
 * first reply.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.melvetro.gc.utils.GameDetail;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.Main_Advertisements;
import com.melvetro.gc.utils.MyApplication;
import com.privaria.easyplay.bean.v1_9_3.Application;

/**
 * 通知类型3的中转页面:extra "typeid" 是游戏id,取得该游戏后打开它的详情页,然后关闭自己。
 */
public class WF_TempActivity extends Activity {

	private Context mContext;
	private LoadingDialogUtil ldu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		ldu = new LoadingDialogUtil(mContext);
		ldu.show(MyApplication.getNewId("string", "wf_loading"));
		// Without the extra, app id 0 is requested.
		int appId = getIntent().getIntExtra("typeid", 0);
		Main_Advertisements adv = new Main_Advertisements(mContext);
		adv.getAdvApp(appId, handler);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ldu.hide();
			if (msg.what == Main_Advertisements.APP) {
				GameDetail gd = new GameDetail(mContext);
				gd.goGameDetailto((Application) msg.obj);
			} else {
				Toast.makeText(mContext, getResources().getString(
						MyApplication.getNewId("string", "wf_query_retry")), Toast.LENGTH_SHORT).show();
			}
			// Runs on both the success path and the failure path.
			finish();
		}
	};
}
