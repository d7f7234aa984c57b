/*
 * Shares content to one of four platforms through ShareSDK, chosen by list position. The text,
 * image path, link, id and type come from the launching Intent. A tap shows a loading dialog and
 * starts the share; this activity is the PlatformActionListener for each platform, and its three
 * callbacks post SUCCESS, CANNEL or ERROR to a Handler. The Handler hides the dialog, shows a
 * toast and finishes the activity, and only on success builds a ShareRecord from the id, type and
 * current user and uploads it through TaskManager.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.melvetro.gc.adapter.WF_ShareTo_Adapter;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.task.TaskManager;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.ShareRecord;

import java.util.HashMap;

public class WF_ShareTo_Activity extends Activity implements AdapterView.OnItemClickListener,PlatformActionListener{

	private Context mContext;
	
	private LoadingDialogUtil loading;
	
	/**
	 * Message codes sent from the ShareSDK callbacks to the Handler.
	 */
	private final int SUCCESS = 0x00;
	private final int CANNEL = 0x01;
	private final int ERROR = 0x02;
	
	private String content ;
	/**
	 * These defaults are overwritten in onCreate by getStringExtra, which returns null for a
	 * missing extra; later code calls length() on imgPath, url, id and type, so callers must pass
	 * all of them.
	 */
	private String imgPath="";
	private String url ="";
	private String id ="";
	private String type="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.wf_sharetoactivity);
		
		content = getIntent().getStringExtra("content");
		imgPath = getIntent().getStringExtra("imgPath");
		url = getIntent().getStringExtra("url");
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		
		loading = new LoadingDialogUtil(mContext);
		
		ListView listView = (ListView) findViewById(R.id.shareTo_lv);
		WF_ShareTo_Adapter adapter = new WF_ShareTo_Adapter(mContext);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The dialog stays up until a ShareSDK callback reaches the Handler, which hides it.
		loading.show(R.string.wf_share_wait);
		shareTo(position);
	}
	
	private void shareTo(int position){
		// shareType is 1 by default and 4 when both an image path and a link are present; only the
		// two Wechat branches use it.
		int wechat = 1;
		
		if(this.imgPath.length() > 0 && this.url.length() > 0){
			wechat = 4;
		}
		//判断是否是朋友圈还是微信朋友
		switch (position) {
		case 0://SINA
			//分享新浪微博
			SinaWeibo.ShareParams sinaParams =  new SinaWeibo.ShareParams();
			sinaParams.text = content;
			// The image is attached only when a path was given, so Weibo shares can be text only.
			if(this.imgPath.length() > 0 ){
				sinaParams.imagePath = this.imgPath;
			}
			Platform sina = ShareSDK.getPlatform(this, "SinaWeibo");
			sina.setPlatformActionListener(this);
			sina.share(sinaParams);
			break;
		case 1://TEN  
			//分享腾讯微博
			TencentWeibo.ShareParams tencentParams =  new TencentWeibo.ShareParams();
			tencentParams.text = content;
			if(this.imgPath.length() > 0 ){
				tencentParams.imagePath = this.imgPath;
			}
			Platform tencent = ShareSDK.getPlatform(this, "TencentWeibo");
			tencent.setPlatformActionListener(this);
			tencent.share(tencentParams);
			break;
		case 2://WEIXIN
			// Wechat gets the content as both title and text, and the image path and link are set
			// even when empty.
			Wechat.ShareParams wxParams =  new Wechat.ShareParams();
			wxParams.title = content;
			wxParams.text = content;
			wxParams.shareType = wechat;
			wxParams.imagePath = this.imgPath;
			wxParams.url = this.url;
			Platform wx = ShareSDK.getPlatform(this, "Wechat");
			wx.setPlatformActionListener(this);
			wx.share(wxParams);
			break;
		case 3://WEIXIN FRIEND
			// Built the same way as the Wechat case, but sent to the WechatMoments platform.
			WechatMoments.ShareParams wxMomentParams =  new WechatMoments.ShareParams();
			wxMomentParams.title = content;
			wxMomentParams.text = content;
			wxMomentParams.shareType = wechat;
			wxMomentParams.imagePath = this.imgPath;
			wxMomentParams.url = this.url;
			Platform wxf = ShareSDK.getPlatform(this, "WechatMoments");
			wxf.setPlatformActionListener(this);
			wxf.share(wxMomentParams);
			break;
			default:
				break;
		}
	}

	/**
	 * The callbacks only post a code, so the dialog, toast and finish run on the thread that
	 * created the Handler rather than on the thread ShareSDK calls back on.
	 */
	public void onCancel(Platform platform, int action) {
		handler.sendEmptyMessage(CANNEL);
	}

	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		handler.sendEmptyMessage(SUCCESS);
	}

	public void onError(Platform platform, int action, Throwable t) {
		handler.sendEmptyMessage(ERROR);
	}
	private Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			// The dialog is hidden first, whatever the outcome.
			loading.hide();
			switch (msg.what) {
			case SUCCESS:
				Toast.makeText(mContext, mContext.getResources().getString(R.string.wf_share_success), Toast.LENGTH_SHORT).show();
				ShareRecord shareRecord = new ShareRecord();
				// An empty id gives no association id; otherwise it is parsed, so "12" becomes 12.
				// The type is treated the same way.
				shareRecord.setAssosiationId(WF_ShareTo_Activity.this.id.length() > 0 ? Integer.valueOf(WF_ShareTo_Activity.this.id) :null);
				
				shareRecord.setShareType( WF_ShareTo_Activity.this.type.length() > 0 ? Integer.valueOf(WF_ShareTo_Activity.this.type) :null);
				shareRecord.setUserId(TaskManager.getInstance(WF_ShareTo_Activity.this).getUserId());
				TaskManager.getInstance(WF_ShareTo_Activity.this).uploadShareRecord(shareRecord);
				break;
			case CANNEL:
				Toast.makeText(mContext, mContext.getResources().getString(R.string.wf_share_cannel), Toast.LENGTH_SHORT).show();
				break;
			case ERROR:
				Toast.makeText(mContext, mContext.getResources().getString(R.string.wf_share_failed), Toast.LENGTH_SHORT).show();
				break;
			}
			// The screen closes after every message, whether the share succeeded, was cancelled or
			// failed.
			WF_ShareTo_Activity.this.finish();
		}
		
	};
}
