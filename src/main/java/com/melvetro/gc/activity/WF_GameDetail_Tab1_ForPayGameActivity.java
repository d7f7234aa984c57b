/*
 * Shows the details of one paid game, taken entirely from the launching Intent's extras: prices,
 * like count, introduction, icon, a screenshot gallery with a position indicator, and a pair of
 * action buttons. The action buttons track the game's download record in MultiDownloadService:
 * updataUI re-reads that record, picks the button layout and labels from its state, and rebinds
 * the click listeners to it. The service pushes progress through a DownloadCb registered in
 * onResume and cleared in onPause. The left button either asks the user to confirm a download or
 * opens BuyGameDialog. Both paths end in downloadstart, using the record held in the shared field
 * info.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetro.gc.download.MultiDownLoadDBHelper;
import com.melvetro.gc.download.MultiDownloadItem;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.pay.BuyGameDialog;
import com.melvetro.gc.pay.RechargeActivity;
import com.melvetro.gc.utils.GameInfor;
import com.melvetro.gc.utils.ImageLoader;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.task.CanvasMethod;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.melvetro.gc.widget.CustomDialog;
import com.melvetro.gc.widget.IndicatorBarView;
import com.game.gc.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privaria.easyplay.bean.v1_9_3.UserBuyItem;
import com.privaria.easyplay.service.EasyPlayService;

import java.lang.reflect.Type;
import java.util.List;

/**
 * All button labels, layout and listener choices are made on the UI thread; only the click and
 * like server calls run on separate threads.
 */
public class WF_GameDetail_Tab1_ForPayGameActivity extends Activity {
	private static String TAG = "GameDetailActivity";
	private GameInfor infor = null;//游戏相关
	/**
	 * The "ll" pair sits inside downloadLL and the "rl" pair inside downloadRL; showLLButton keeps
	 * only one of the two containers visible.
	 */
	private Button lBtnll = null;
	private Button rBtnll = null;
	private Button lBtnrl = null;
	private Button rBtnrl = null;
	private ImageView dingBtn = null;
	private ProgressBar proBar = null;
	private ImageView ico;

	private LinearLayout downloadLL;
	private RelativeLayout downloadRL;
	private TextView mType;
	private TextView mSize;
	private TextView mDing;
	private TextView mDownloading;
	private TextView mPercent;
	private Gallery recommendGallery;
	/**
	 * Starts as the "ding" extra and is only ever incremented here, so a value above the game's
	 * stored count means the user already liked it on this screen.
	 */
	private long dingNum = 0;
	private float newprice;
	private float oldprice;
	private TextView moldprice;
	private ImageView wf_line;
	private TextView 	mnewprice;
	private TextView mGameIntroduceView;//游戏简介
	private Context mContext;
	private IndicatorBarView mIndicatorView;//图片滚动条
	/**
	 * Written by every LBtnOnClickListener constructor, so it holds the record passed to the
	 * latest setButtonListener call; the confirm dialog and the handler read it later.
	 */
	private MultiDownLoadDBHelper.Info info;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts, ids and strings are looked up by name through MyApplication.getNewId rather
		// than through generated R constants.
		setContentView(MyApplication.getNewId("layout","wf_gamedetail_tab1_forpaygame"));
	
		mContext = WF_GameDetail_Tab1_ForPayGameActivity.this;
		Intent	intent = this.getIntent();
		mGameIntroduceView = (TextView) this.findViewById(MyApplication.getNewId("id","wf_iv_advert_1"));
		mGameIntroduceView.setMovementMethod(ScrollingMovementMethod.getInstance());
		infor  = new GameInfor();	
		mIndicatorView = (IndicatorBarView) findViewById(MyApplication.getNewId("id", "wf_indicator_bar_view"));
		mIndicatorView.setLauncher(this);
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
		// The indicator bar gets the full screen size in pixels before any level is set on it.
		mIndicatorView.setWidandHeidht(displaysMetrics.widthPixels, displaysMetrics.heightPixels);
		// The extras bundle is used without a null check, so this screen has to be launched with
		// extras; a missing float or long key reads as zero.
		Bundle bundle=getIntent().getExtras();
		newprice=bundle.getFloat("appNewPrice");
		oldprice=bundle.getFloat("appOldPrice");
		infor.setRmb(bundle.getFloat("appNewPrice"));
		infor.SetGameID(bundle.getLong("appID"));
		infor.SetGameName(bundle.getString("appName"));
		infor.SetPackageName(bundle.getString("packageName"));
		infor.SetDownUri(bundle.getString("downloadUrl"));
		infor.SetIcoName(bundle.getString("imageName"));
		infor.SetPackageSize(bundle.getString("packagesize"));
		infor.SetGameAPKname(bundle.getString("packageAPKname"));
		infor.SetGameIntroduce(bundle.getString("gameintroduce"));
		infor.SetGameVersion(bundle.getString("version"));
		infor.SetGameType(bundle.getString("type"));
		infor.SetGameDate(bundle.getString("date"));
		infor.SetGameDing(bundle.getLong("ding"));
		infor.SetGamePicsList(bundle.getStringArrayList("pics"));
		infor.SetGameIcoUri(bundle.getString("imageIcoUri"));
		// The indicator is sized only when a picture list was passed; without one the gallery
		// adapter also reports zero items.
		if(infor.GetGamePicsList()!=null){
			initIndictorbar(infor.GetGamePicsList().size(),0);
		}
		dingNum = bundle.getLong("ding");
		// The long app id is narrowed to int for the click record.
		startAppClickRecord((int) bundle.getLong("appID"));
		
		LinearLayout l = (LinearLayout) findViewById(MyApplication.getNewId("id","wf_gamedetail_activity"));
		TextView v = (TextView)findViewById(MyApplication.getNewId("id", "wf_activity"));
		// Must run after infor and dingNum are filled, because findViews reads them to set its
		// texts and buttons.
		findViews();
	
	}
	
	/**
	 * Reports the view to the server on a new thread so the network call stays off the UI thread.
	 */
	void startAppClickRecord(final int appId){
		new Thread(){
			public void run() {
				try {
					EasyPlayService eps = EasyPlayService.getEasyPlayService();
					// A stored id that is not numeric throws here; the catch only prints it, so no
					// click is recorded.
					int userid = Integer.valueOf(UserPreferenceUtil.getStringPref(mContext, "id", "0")).intValue();
					eps.addAppClickRecord(appId,userid,"YOUR_APP_KEY");
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start(); 
	}
	
	
	/**
	 * The maximum level is the picture count, and the level is the index of the picture that is
	 * showing.
	 */
	private void initIndictorbar(int maxlevel, int level) {
		mIndicatorView.setMaxLevel(maxlevel);
		mIndicatorView.setLevel(level);
	}

	/**
	 * Called by the gallery's selection listener, so the indicator follows the swiped screenshot.
	 */
	public void setCurrentLevel(int level) {
		mIndicatorView.setLevel(level);
	}

	
	@Override
	public void onPause() {
		// Clears the service callback so progress events stop refreshing this screen while it is
		// in the background.
		MultiDownloadService.setDownload(null);
		super.onPause();
	}
	
	
	@Override
	public void onResume() {
		// A new DownloadCb is registered on every resume, so state changes that happened while
		// paused show up on the next event.
		MultiDownloadService.setDownload(new DownloadCb());
		super.onResume();
	}
	
	

	private void findViews(){
			mType = (TextView) this.findViewById(MyApplication.getNewId("id","wf_detail_typetv"));
			mType.setText(getResources().getString(MyApplication.getNewId("string","wf_detail_type")) + infor.GetGameType());
			mType.setSelected(true);
			mSize = (TextView) this.findViewById(MyApplication.getNewId("id","wf_detail_sizetv"));
			mSize.setText(getResources().getString(MyApplication.getNewId("string","wf_detail_size")) + infor.GetPackageSize()+"M");
			moldprice = (TextView) this.findViewById(MyApplication.getNewId("id","wf_detail_oldprice"));
			mnewprice = (TextView) this.findViewById(MyApplication.getNewId("id","wf_detail_newprice"));
			wf_line= (ImageView) findViewById(MyApplication.getNewId("id","wf_line"));
			
			// Exact float comparison: for example, old 10.0 and new 8.0 show both labels, while
			// equal prices show one price label and hide both the old-price label and the wf_line
			// image.
			if(oldprice!=newprice)
			{
				mnewprice.setText(getResources().getString(MyApplication.getNewId("string","wf_newprice"))+newprice+getResources().getString(MyApplication.getNewId("string","wf_gold")));
				moldprice.setText(getResources().getString(MyApplication.getNewId("string","wf_oldprice"))+oldprice+getResources().getString(MyApplication.getNewId("string","wf_gold")));
			}
			else
			{
				mnewprice.setText(getResources().getString(MyApplication.getNewId("string","wf_price"))+newprice+getResources().getString(MyApplication.getNewId("string","wf_gold")));
				moldprice.setVisibility(View.GONE);
				wf_line.setVisibility(View.GONE);
			}
			mDing = (TextView) this.findViewById(MyApplication.getNewId("id","wf_detail_ding_tv"));
			// The like count is formatted by MyApplication.setExtendNum, not printed as a raw
			// number.
			mDing.setText(MyApplication.setExtendNum(dingNum));
			mDownloading = (TextView) this.findViewById(MyApplication.getNewId("id","wf_downloadbar_text"));
			mDownloading.setText("");
			mPercent = (TextView) this.findViewById(MyApplication.getNewId("id","wf_downloadbar_percent"));
			mPercent.setText("");
			mGameIntroduceView = (TextView) this.findViewById(MyApplication.getNewId("id","wf_iv_advert_1"));
			mGameIntroduceView.setText(infor.GetGameIntroduce());
	
			proBar = (ProgressBar) findViewById(MyApplication.getNewId("id","wf_downloadbar"));
			lBtnll = (Button) findViewById(MyApplication.getNewId("id","wf_detail_lbtnll"));
			rBtnll = (Button) findViewById(MyApplication.getNewId("id","wf_detail_rbtnll"));
			lBtnrl = (Button) findViewById(MyApplication.getNewId("id","wf_detail_lbtnrl"));
			rBtnrl = (Button) findViewById(MyApplication.getNewId("id","wf_detail_rbtnrl"));
			dingBtn = (ImageView) this.findViewById(MyApplication.getNewId("id","wf_detail_ding_img"));
			dingBtn.setEnabled(true);
			dingBtn.setOnClickListener(new DingBtnOnClickListener());
			downloadLL = (LinearLayout) findViewById(MyApplication.getNewId("id","wf_detial_downloadll"));
			downloadRL = (RelativeLayout) findViewById(MyApplication.getNewId("id","wf_detial_downloadrl"));
			recommendGallery = (Gallery) findViewById(MyApplication.getNewId("id","wf_recommend_gallery"));
			ico = (ImageView)findViewById(MyApplication.getNewId("id", "wf_item_img"));
			// loadDrawable returns a cached drawable at once or null; in the null case the
			// callback sets the icon once loading ends.
			Drawable cacheDraw = MultiDownloadService.getImageLoader().loadDrawable(ico,
					infor.GetGameIcoUri(), new ImageLoader.ImageCallback() {
						public void iamgeLoaded(ImageView imageView,Drawable imageDrawable, String imageString) {
							if (imageView != null && imageDrawable != null) {
								imageView.setImageDrawable(imageDrawable);
							}
						}
					}); 
			if(cacheDraw != null)
			{
				ico.setImageDrawable(cacheDraw);
			}
	
			// This local shadows the field; the listeners bound here are bound again by updataUI a
			// few lines below.
			MultiDownLoadDBHelper.Info info = MultiDownloadService.getDownloadInfoByName(infor.GetGameAPKname());
			 
			setButtonListener(info);
			recommendGallery.setAdapter(new veeGalleryAdapter(this));
			recommendGallery.setSelection(0);
	
			updataUI();
			
			//初始化指示条目
			recommendGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					setCurrentLevel(position);
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
	
			});
		
	}
	/**
	 * Returns false for a null name or when the package manager does not know the package, and
	 * true otherwise.
	 */
	private boolean judgeInstalled(String packagename) {
		boolean installed = false;
		if (packagename != null) {
			PackageInfo packageInfo;
			try {
				packageInfo = getPackageManager().getPackageInfo(packagename, 0);
			} catch (PackageManager.NameNotFoundException e) {
				packageInfo = null;
				e.printStackTrace();
			}
			if (packageInfo != null) {
				installed = true;
			}
		}
		return installed;
	}
		
	/**
	 * Re-reads the record on every call and rebinds the listeners, so each later click acts on the
	 * latest state. States 1 and 2 show progress with pause and cancel. State 3 shows progress
	 * with resume and cancel. State 4 offers launch and remove, or install and delete. State 6
	 * offers start and cancel. No record, or any other state including 5, offers download and
	 * recharge.
	 */
	public void updataUI(){
		
		MultiDownLoadDBHelper.Info info = MultiDownloadService.getDownloadInfoByName(infor.GetGameAPKname());
		setButtonListener(info);
		if(info != null)
		{	
			switch(info.state)
			{
			case 1:
			case 2:
				showLLButton(false);
				proBar.setProgress(info.progress);
				lBtnrl.setText(getResources().getString(MyApplication.getNewId("string","wf_detail_pause")));
				rBtnrl.setText(getResources().getString(MyApplication.getNewId("string","wf_detail_cancel")));
				mDownloading.setText(getResources().getString(MyApplication.getNewId("string","wf_detail_downloading")));
				// For example, a record in state 2 with progress 40 shows "40%" and puts the bar
				// at 40.
				mPercent.setText(info.progress + "%");
				break;
				
			case 3:
				showLLButton(false);
				proBar.setProgress(info.progress);
				lBtnrl.setText(getResources().getString(MyApplication.getNewId("string","wf_detail_resume")));
				rBtnrl.setText(getResources().getString(MyApplication.getNewId("string","wf_detail_cancel")));
				mDownloading.setText(getResources().getString(MyApplication.getNewId("string","wf_detail_paused")));
				mPercent.setText(info.progress + "%");
				break;
				
			case 4:
				showLLButton(true);
				//游戏已经安装
				if (judgeInstalled(info.pkname)) {
					lBtnll.setText(getResources().getString(MyApplication.getNewId("string","wf_detail_lunch")));
					rBtnll.setText(getResources().getString(MyApplication.getNewId("string","wf_detail_remove")));
				} else {
					lBtnll.setText(getResources().getString(MyApplication.getNewId("string","wf_detail_install")));
					rBtnll.setText(getResources().getString(MyApplication.getNewId("string","wf_detail_delete")));
				}
				break;
				
			case 6:
				showLLButton(true);
				lBtnll.setText(getResources().getString(MyApplication.getNewId("string","wf_detail_start")));
				rBtnll.setText(getResources().getString(MyApplication.getNewId("string","wf_detail_cancel")));
				break;
				
			default:
				showLLButton(true);
				lBtnll.setText(getResources().getString(MyApplication.getNewId("string","wf_detail_download")));
				rBtnll.setText(getResources().getString(MyApplication.getNewId("string","wf_rechargenow")));
			}
		}
		else
		{
			showLLButton(true);
			lBtnll.setText(getResources().getString(MyApplication.getNewId("string","wf_detail_download")));
			rBtnll.setText(getResources().getString(MyApplication.getNewId("string","wf_rechargenow")));
		}
	}
	public void showLLButton(boolean bshow){
		if(bshow){
			downloadLL.setVisibility(View.VISIBLE);
			downloadRL.setVisibility(View.GONE);
		}else{
			downloadLL.setVisibility(View.GONE);
			downloadRL.setVisibility(View.VISIBLE);
			
		}
	}

	
	
	
	
	/**
	 * The left and right buttons of both layouts get fresh listeners for the same record, so
	 * whichever layout is visible acts on it.
	 */
	public void setButtonListener(MultiDownLoadDBHelper.Info info)
	{
		lBtnll.setOnClickListener(new LBtnOnClickListener(info));
		rBtnll.setOnClickListener(new RBtnOnClickListener(info));
		lBtnrl.setOnClickListener(new LBtnOnClickListener(info));
		rBtnrl.setOnClickListener(new RBtnOnClickListener(info));
	}
	
	/**
	 * Runs cancel, delete or uninstall for an existing record, or starts recharge or login when
	 * there is nothing to cancel.
	 */
	class RBtnOnClickListener implements View.OnClickListener
	{
		private MultiDownLoadDBHelper.Info mInfo;
		public RBtnOnClickListener(MultiDownLoadDBHelper.Info info)
		{
			mInfo = info;
		}

		@Override
		public void onClick(View arg0) {
			// Nothing is changed without mounted external storage; a toast is shown instead.
			if(android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) 
			{
				if(mInfo != null)
				{
					switch(mInfo.state)
					{
					case 1:
					case 2:
					case 3:
					case 6:
						// cancel: the download stops and its partial file goes; an installed
						// older version stays
						MultiDownloadService.stopDownload(mInfo.name);
						MultiDownloadService.removeRecordByName(mInfo.name);
						MyApplication.deleteApk(mInfo.name);
						break;
					case 4:
						// The record is removed in both branches, but the APK file is deleted only
						// when the game is not installed; otherwise the installed package is
						// uninstalled instead.
						MultiDownloadService.removeRecordByName(mInfo.name);
						if (!judgeInstalled(mInfo.pkname))
						{
							MyApplication.deleteApk(mInfo.name);
						}
						else {
							MyApplication.removeGame(mInfo.pkname, mContext);
						}
						break;
						
					default:
						// Recharging needs the online flag; without it the user is sent to
						// LoginActivity first.
						if(isOnline())
						{
							RechargeActivity.startRechargeActivity(mContext);
						}
						else
						{
							Intent intent=new Intent();
							intent.setClass(mContext, LoginActivity.class);
							startActivity(intent);
						}
					}
				}
				else
				{
					if(isOnline())
					{
						RechargeActivity.startRechargeActivity(mContext);
					}
					else
					{
						Intent intent=new Intent();
						intent.setClass(mContext, LoginActivity.class);
						startActivity(intent);
					} 
				}
				// Refreshes labels and rebinds listeners after the record has possibly been
				// removed.
				updataUI();
			}
			else {
				Toast.makeText(getApplicationContext(), MyApplication.getNewId("string","wf_no_sdcard"), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Holds no record of its own; its constructor stores the record in the outer field for the
	 * dialog and handler.
	 */
	class LBtnOnClickListener implements View.OnClickListener
	{
		public LBtnOnClickListener(MultiDownLoadDBHelper.Info info)
		{
			// the download started from the buy dialog or handler uses this record
			WF_GameDetail_Tab1_ForPayGameActivity.this.info = info;
		}

		@Override
		public void onClick(View arg0) {
			if(isOnline()){
				// The long game id goes through its decimal string to an Integer before it is
				// checked against the purchase list.
				if(isDownLoaded(Integer.valueOf(String.valueOf(infor.GetGameID())))){
					//已经付费，判断
					showgoondownload_dialog(infor.GetGameName());//直接下载
					
				}else{
					// For a game that is not yet bought, the buy dialog gets the handler; a 1100
					// message from it starts the download.
					BuyGameDialog bgd = new BuyGameDialog(mContext);
					bgd.create(infor);
					bgd.setHandler(handler);
					bgd.show();
					
					
				}
			}else{
				Intent intent=new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
			}
			
		}
	}
	
	
	/**
	 * Reads the stored online flag; it is false until something stores true.
	 */
	boolean isOnline(){
		return UserPreferenceUtil.getBooleanPref(mContext, "isonline", false);
	}
	
	
	/**
	 * Parses the stored "buylist" JSON into UserBuyItem objects and returns true as soon as one
	 * appId equals appid. A missing or unparsable list ends in the catch block, so the method
	 * returns false.
	 */
	boolean isDownLoaded(int appid){
		try
		{
		String state = UserPreferenceUtil.getStringPref(mContext, "buylist", "");
		Type t = new TypeToken<List<UserBuyItem>>() {}.getType();
		Gson gson = new Gson();
		List<UserBuyItem> l = gson.fromJson(state, t);
		if (state != null) {
			for (UserBuyItem u : l) {
				if ((Integer.valueOf(u.getAppId().intValue()).intValue() == appid)) {
					return true;
				}
			}
		}
		else
		{
			return false;
		}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
		
	}
	
	
	/**
	 * The message template is filled with the nickname (a resource default if none is stored), the
	 * stored balance (default "0") and the game name, in that order.
	 */
	void showgoondownload_dialog(String gamename){
		String nick = UserPreferenceUtil.getStringPref(mContext, "nick", mContext.getResources().getString(MyApplication.getNewId("string","wf_nickno")));
		String message = mContext.getString(R.string.buy_game_dialog_message1);
		String message_str=String.format(message,
				nick,
				UserPreferenceUtil.getStringPref(mContext, "usermoney", "0"),
				gamename);
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder

				.setTitle(mContext.getString(R.string.wf_buydownload))
				.setIcon(R.drawable.pay_money_icon)
				.setContentView(null)
				.setNegativeButton(mContext.getString(R.string.Cancel),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton(mContext.getString(R.string.Ensure),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Uses the field info rather than a parameter, so the download
								// acts on the record from the latest setButtonListener call.
								downloadstart(info);

							}
						}).setMessage(message_str);
		builder.create().show();
		
	}
	
	
	/**
	 * Acts only with mounted external storage. States 1 and 2 stop the download. State 3 restarts
	 * it with false as the last argument, while states 5 and 6 pass true. State 4 installs the APK
	 * or launches the installed game. Any other state does nothing.
	 */
	private  void downloadstart(MultiDownLoadDBHelper.Info info){
		if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			if(info != null)
			{
				switch(info.state)
				{
				case 1:
				case 2:
					MultiDownloadService.stopDownload(info.name);	
					break;
						
				case 3:
					MultiDownloadService.startDownload(info.id, info.name,
							info.url, info.appname, info.appicon,
							info.appsize, info.pkname, false);
					proBar.setVisibility(View.VISIBLE);
					break;
						
				case 4:
					if (!judgeInstalled(info.pkname)) {
						MyApplication.startInstall(info.name, mContext);
					} else {
						MyApplication.lauchGame(info.pkname, mContext);
					}
					break;
						
				case 5:
				case 6:
					MultiDownloadService.startDownload(info.id,
							info.name, info.url, info.appname,
							info.appicon, info.appsize,
							info.pkname, true);
					proBar.setVisibility(View.VISIBLE);
					break;
				}
			}else {
				// With no record yet, a new download is built from the Intent data, and the icon
				// URL is made by adding the stored icon name to a fixed server prefix.
				String url = infor.GetIcoName();
				String iconUrl = "http://203.0.113.42/weifeng/" + url;
				MultiDownloadService.startDownload(infor.GetGameID(),
						infor.GetGameAPKname(), infor.GetDownUri(),
						infor.GetGameName(), iconUrl,
						infor.GetPackageSize(), infor.GetPackageName(),
						true);
				proBar.setVisibility(View.VISIBLE);
			}

		}else {
				Toast.makeText(getApplicationContext(), MyApplication.getNewId("string","wf_no_sdcard"), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Allows one like per visit: for example, a stored count of 12 becomes 13 after a click, and
	 * the next click sees 13 > 12, shows the already-liked toast and disables the button.
	 */
	class DingBtnOnClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View arg0) {
			if(dingNum > infor.GetGameDing())
			{
				Toast.makeText(mContext, MyApplication.getNewId("string","wf_detail_dinged"), Toast.LENGTH_SHORT).show();
				dingBtn.setEnabled(false);
			}
			else
			{				
				new Thread()
				{
					public void run() { 
						try {
							EasyPlayService eps =EasyPlayService.getEasyPlayService();
							String userId=UserPreferenceUtil.getStringPref(WF_GameDetail_Tab1_ForPayGameActivity.this, "id", "0");
							// The server call runs on its own thread and its failures are only
							// printed.
							eps.addAppDingRecord(Integer.parseInt(userId), (int) infor.GetGameID());
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						

					};
				}.start();			
				// The shown count goes up at once, whatever the server call returns.
				dingNum ++;
				mDing.setText(MyApplication.setExtendNum(dingNum));
			}


		}
	}

	
	/**
	 * Created as a field on the UI thread, so handleMessage runs there and can touch the progress
	 * bar; messages other than 1100 are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1100:
					downloadstart(info);
					break;

			}
		}
	};
	
	/**
	 * Every event re-reads the record through updataUI and ignores the download name passed in, so
	 * events for any download refresh this screen.
	 */
	class DownloadCb implements MultiDownloadItem.DownloadItemCb
	{

		@Override
		public void DownloadError(String name) {
			Toast.makeText(getApplication(), MyApplication.getNewId("string","wf_download_again"), Toast.LENGTH_LONG).show();
			updataUI();
		}

		@Override
		public void DownloadFinish(String name) {
			// Hides the bar on finish; updataUI then switches to the install or launch buttons if
			// the record reached state 4.
			proBar.setVisibility(View.GONE);
			updataUI();
		}

		@Override
		public void DownloadStart(String name) {
			updataUI();		
		}

		@Override
		public void DownloadUpdate(String name, int pro, long position) {
			updataUI();
		}

		@Override
		public void AllPause() {
			
		}

		@Override
		public void DownloadPause(String name, long position) {
			updataUI();
		}
		
	}
	
	/**
	 * Each gallery item is one screenshot from the Intent's picture list; items and ids are just
	 * their positions.
	 */
	public class veeGalleryAdapter extends BaseAdapter {
		private LayoutInflater mInflater;    
		private Context mContext;  
		private String imgUrl;
		/**
		 * Default Constructor
		 * @param context pass in an specific context
		 */
		public veeGalleryAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);   
		}
		
		public int getCount() {
			if(infor.GetGamePicsList() != null)
			{
				return infor.GetGamePicsList().size();
			}
			else
				return 0;
		}
		
		public Object getItem(int position) {
			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Reuses recycled views through the holder, and tags each image view with its URL. The
		 * async callback then finds the view still showing that URL, so a recycled view is not
		 * filled with another item's picture.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			rankListViewHolder holder;
			if (convertView == null) {
				holder = new rankListViewHolder();
				convertView = mInflater.inflate(MyApplication.getNewId("layout","wf_detail_item"), null);
				holder.itemImage = (ImageView)convertView.findViewById(MyApplication.getNewId("id","wf_back_ground_bk"));
				convertView.setTag(holder);
			}else {
				holder = (rankListViewHolder)convertView.getTag();
			}
			// Overwrites the shared imgUrl field on every call; only the callback's own
			// imageString argument is used to find the target view.
			imgUrl = infor.GetGamePicsList().get(position);
			holder.itemImage.setTag(imgUrl);
			Drawable cacheDraw = MultiDownloadService.getImageLoader().loadDrawable(holder.itemImage,
					imgUrl, new ImageLoader.ImageCallback() {
						public void iamgeLoaded(ImageView imageView,Drawable imageDrawable, String imageString) {
							ImageView imageViewByTag = (ImageView) recommendGallery.findViewWithTag(imageString);
							if (imageViewByTag != null && imageDrawable != null) {
								Bitmap mbitmap = CanvasMethod.drawableTobitmap(imageDrawable);	
								imageViewByTag.setImageBitmap(mbitmap);
							}
						}
					}); 
			// A cached drawable is shown at once as a bitmap; otherwise the default background
			// stays until the callback replaces it.
			if(cacheDraw != null)
			{
			    Bitmap mbitmap =CanvasMethod.drawableTobitmap(cacheDraw);	
				holder.itemImage.setImageBitmap(mbitmap);
			}
			else
				holder.itemImage.setImageResource(MyApplication.getNewId("drawable","wf_defaultbg"));
			
			return convertView;
		}
	}
	
	/**
	 * Gallery item view holder
	 */
	public final class rankListViewHolder {          
		/**
		 * Inflated once per recycled view and reused through the view's tag.
		 */
		public ImageView itemImage;   
	} 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
