/*
 * Shows one game's detail tab. It copies the launching intent's extras into a GameInfor, fills the
 * info labels and either a screenshot gallery or a web page, and drives a download panel made of
 * two alternative button layouts. The panel's labels and click actions both come from the record
 * that MultiDownloadService holds for the game's APK name. updataUI re-reads that record on
 * resume, after each panel click and on every download callback registered while the activity is
 * in the foreground. Button listeners capture the record at creation, so setButtonListener is
 * rerun on every refresh, and onCreate must fill infor before findViews reads it.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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

import com.melvetro.gc.MainActivity;
import com.melvetro.gc.download.MultiDownLoadDBHelper;
import com.melvetro.gc.download.MultiDownloadItem;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.GameInfor;
import com.melvetro.gc.utils.ImageLoader;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.task.CanvasMethod;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.melvetro.gc.utils.task.TaskManager;
import com.melvetro.gc.widget.CustomDialog;
import com.melvetro.gc.widget.IndicatorBarView;
import com.game.gc.R;
import com.privaria.easyplay.service.EasyPlayService;

public class WF_GameDetail_Tab1Activity extends Activity {

	private static String TAG = "GameDetailActivity";
	private Context mContext;
	private TextView mType;
	private TextView mSize;
	private TextView mVersion;
	private TextView mDate;
	private TextView mDing;
	private TextView mDownloading;
	private TextView mPercent;
	private TextView mGameIntroduceView;
	private IndicatorBarView mIndicatorView;
	/**
	 * Game ID narrowed to int, used for the task lookup and for the ding update in MainActivity.
	 */
	private int id;
	private Bundle bundle;
	private String detailUrl;
	private LinearLayout downloadLL;
	private RelativeLayout downloadRL;
	private ImageView ico;
	/**
	 * Holds the intent extras; the views and download calls read from it rather than from the
	 * bundle.
	 */
	private GameInfor infor = null;
	/**
	 * The ll pair lives in downloadLL and the rl pair in downloadRL; showLLButton decides which
	 * pair is visible.
	 */
	private Button lBtnll = null;
	private Button rBtnll = null;
	private Button lBtnrl = null;
	private Button rBtnrl = null;
	private ImageView dingBtn = null;
	private ProgressBar proBar = null;
	/**
	 * Starts equal to infor's ding count, and the gap between the two limits each screen instance
	 * to one increment.
	 */
	private long dingNum = 0;
	private Gallery recommendGallery;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.getNewId("layout", "wf_gamedetail_tab1"));
		mContext = this;
		Intent intent = getIntent();
		mGameIntroduceView = (TextView) findViewById(MyApplication.getNewId("id", "wf_iv_advert_1"));
		mGameIntroduceView.setMovementMethod(ScrollingMovementMethod.getInstance());
		infor = new GameInfor();
		mIndicatorView = (IndicatorBarView) findViewById(MyApplication.getNewId("id","wf_indicator_bar_view"));
		mIndicatorView.setLauncher(this);
		
		DisplayMetrics displaysMetrics = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
		// Passes the full display size in pixels to the indicator bar.
		mIndicatorView.setWidandHeidht(displaysMetrics.widthPixels, displaysMetrics.heightPixels);
		
		bundle = this.getIntent().getExtras();
		// The long is converted through a string, so 42L becomes "42" and then 42, while a value
		// outside int range throws NumberFormatException here instead of wrapping.
		id =  Integer.valueOf(bundle.getLong("appID")+"");
		infor.SetGameID(bundle.getLong("appID"));
		infor.SetGameName(bundle.getString("appName"));
		infor.SetPackageName(bundle.getString("packageName"));
		infor.SetDownUri(bundle.getString("downloadUrl"));
		infor.SetIcoName(bundle.getString ("imageName"));
		infor.SetPackageSize(bundle.getString("packagesize"));
		infor.SetGameAPKname(bundle.getString("packageAPKname"));
		infor.SetGameIntroduce(bundle.getString("gameintroduce"));
		infor.SetGameVersion(bundle.getString("version"));
		infor.SetGameVersionCode(bundle.getLong ("versionCode"));
		infor.SetGameType(bundle.getString("type"));
		infor.SetGameDate(bundle.getString("date"));
		infor.SetGameDing(bundle.getLong("ding"));
		infor.SetGamePicsList(bundle.getStringArrayList("pics"));
		infor.SetGameIcoUri(bundle.getString("imageIcoUri"));
		// The indicator gets one step per screenshot, starting at index 0; with no pics list it
		// keeps its defaults and the gallery shows nothing.
		if (infor.GetGamePicsList() != null) {
			initIndictorbar(infor.GetGamePicsList().size(), 0);
		}
		dingNum = bundle.getLong("ding");
		// This cast truncates silently, unlike the string conversion used for id above.
		startAppClickRecord((int)bundle.getLong("appID"));
		@SuppressWarnings("unused")
		LinearLayout ll = (LinearLayout)findViewById(MyApplication.getNewId("id", "wf_gamedetail_activity"));  
		@SuppressWarnings("unused")
		TextView tests = (TextView)findViewById(MyApplication.getNewId("id", "wf_activity"));
		// Any of these three extras may be absent; a null hides the matching button in
		// initThreeButtons.
		String pingce = intent.getStringExtra("pingce");
		String gonglve = intent.getStringExtra("gonglve");
		String cundang = intent.getStringExtra("cundang");
		// Defaults to 0 when missing, which leaves the task button untouched.
		long lefticon = intent.getLongExtra("lefticon", 0);
		initThreeButtons(pingce, gonglve, cundang);
		initTaskView(lefticon);
		// Read before findViews, which picks between the web page and the gallery based on it.
		detailUrl = intent.getStringExtra("detailurl");
		// Must run last, because it reads infor, dingNum and detailUrl as set above.
		findViews();
	 }

	private void initTaskView(long lefticon) {
		// Only the value 5 reveals the task button; the task description is fetched on each click,
		// not cached.
		if (lefticon == 5) {
			final Button btnRw = (Button)findViewById(R.id.wf_gotorw);
			btnRw.setVisibility(View.VISIBLE);
			btnRw.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					String task = TaskManager.getInstance(mContext).getAsIdDescription(id);
					showTaskDialog(task);
				}
			});
		}
	}
	
	protected void showTaskDialog(String task) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle("做任务拿金币哦");
		// An empty description means no tasks remain, so a fixed completion message replaces it.
		if (!task.equals("")) {
			builder.setMessage(task);
		} else {
			builder.setMessage("恭喜您完成了该应用所有相关任务！");
		}
    	// Empty listener: pressing OK starts no work in this activity.
    	builder.setPositiveButton(R.string.wf_ok,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    	builder.create().show();
	}

	/**
	 * Each button opens GameRelationActivity with its own URL plus all of the original extras, so
	 * the next screen receives the same game data.
	 */
	private void initThreeButtons(final String pingce, final String gonglve, final String cundang) {
		Button btnPc = (Button)findViewById(R.id.wf_gotopc);
		Button btnGl = (Button)findViewById(R.id.wf_gotogl);
		Button btnCd = (Button)findViewById(R.id.wf_gotocd);
		btnPc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, GameRelationActivity.class);
				intent.putExtra("url", pingce);
				// putExtras runs after putExtra, so a "url" key already present in the bundle
				// would overwrite the button's URL.
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		btnGl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, GameRelationActivity.class);
				intent.putExtra("url", gonglve);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		btnCd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, GameRelationActivity.class);
				intent.putExtra("url", cundang);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Listeners are attached in every case; hiding the button is what keeps a null URL from
		// being sent.
		if (pingce == null)
			btnPc.setVisibility(View.GONE);
		else
			btnPc.setVisibility(View.VISIBLE);
		if (gonglve == null)
			btnGl.setVisibility(View.GONE);
		else
			btnGl.setVisibility(View.VISIBLE);
		if (cundang == null)
			btnCd.setVisibility(View.GONE);
		else 
			btnCd.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs the network call on a new thread so onCreate does not wait. Any failure, including a
	 * stored user id that is not numeric, is only printed.
	 */
	void startAppClickRecord(final int appId){
		new Thread(){
			public void run(){
				try{
					EasyPlayService eps = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
					// A missing stored id is read as "0".
					int userid = Integer.valueOf(UserPreferenceUtil.getStringPref(mContext, "id", "0"));
					eps.addAppClickRecord(appId, userid, MyApplication.CHANNEL_ID);
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * maxlevel is the number of screenshots and level is the selected index.
	 */
	private void initIndictorbar(int maxlevel, int level){
		mIndicatorView.setMaxLevel(maxlevel);
		mIndicatorView.setLevel(level);
	}
	
	/**
	 * Called by the gallery selection listener to keep the indicator in step with the picture
	 * shown.
	 */
	public void setCurrentLevel(int level){
		mIndicatorView.setLevel(level);
	}
	
	@Override
	public void onPause(){
		// Clears the callback slot so download events stop touching these views while the activity
		// is hidden.
		MultiDownloadService.setDownload(null);
		super.onPause();
	}
	@Override
	public void onResume(){
		// Registers a fresh callback on each resume; updataUI then catches up on any state change
		// made while the activity was paused.
		MultiDownloadService.setDownload(new DownloadCb());
		updataUI();
		super.onResume();
	}
	
	private void findViews() {
		mType = (TextView) findViewById(MyApplication.getNewId("id", "wf_detail_typetv"));
		String t = infor.GetGameType();
		// A missing type falls back to the wf_detail_type_other string.
		if (t == null) {
			t = getResources().getString(
					MyApplication.getNewId("string", "wf_detail_type_other"));
		}
		mType.setText(getResources().getString(MyApplication.getNewId("string", "wf_detail_type"))+ t);
		mType.setSelected(true);
		mSize = (TextView) findViewById(MyApplication.getNewId("id", "wf_detail_sizetv"));
		// The size is shown as given plus "M", so "12.5" displays as the label followed by
		// "12.5M"; a null size prints "null".
		mSize.setText(getResources().getString(MyApplication.getNewId("string", "wf_detail_size")) + infor.GetPackageSize() + "M");
		mVersion = (TextView) findViewById(MyApplication.getNewId("id", "wf_detail_versiontv"));
		String v = infor.GetGameVersion();
		if (v == null) {
			// A missing version is shown as 1.0.
			v = "1.0";
		}
		mVersion.setText(getResources().getString(MyApplication.getNewId("string", "wf_detail_version")) + v);
		mDate = (TextView) findViewById(MyApplication.getNewId("id", "wf_detail_datetv"));
		mDate.setText(getResources().getString(MyApplication.getNewId("string", "wf_detail_date"))+infor.GetGameDate());
		mDing = (TextView) findViewById(
				MyApplication.getNewId("id", "wf_detail_ding_tv"));
		mDing.setText(MyApplication.setExtendNum(dingNum));

		mDownloading = (TextView) findViewById(
				MyApplication.getNewId("id", "wf_downloadbar_text"));
		// Progress labels start blank; updataUI fills them once a record with state 1, 2 or 3
		// exists.
		mDownloading.setText("");
		
		mPercent = (TextView) findViewById(
				MyApplication.getNewId("id", "wf_downloadbar_percent"));
		mPercent.setText("");
		// Looks up the same view that onCreate already found.
		mGameIntroduceView=(TextView) findViewById(MyApplication.getNewId("id", "wf_iv_advert_1"));
		mGameIntroduceView.setText(infor.GetGameIntroduce());
		proBar = (ProgressBar)findViewById(MyApplication.getNewId("id", "wf_downloadbar"));
		lBtnll = (Button) findViewById(MyApplication.getNewId("id", "wf_detail_lbtnll"));
		rBtnll = (Button) findViewById(MyApplication.getNewId("id", "wf_detail_rbtnll"));
		lBtnrl = (Button) findViewById(MyApplication.getNewId("id", "wf_detail_lbtnrl"));
		rBtnrl = (Button) findViewById(MyApplication.getNewId("id", "wf_detail_rbtnrl"));
		dingBtn = (ImageView) findViewById(MyApplication.getNewId("id", "wf_detail_ding_img"));
		// Enabled for each new screen; DingBtnOnClickListener disables it on a repeat press.
		dingBtn.setEnabled(true);
		dingBtn.setOnClickListener(new DingBtnOnClickListener());
		downloadLL = (LinearLayout) findViewById(MyApplication.getNewId("id", "wf_detial_downloadll"));
		downloadRL = (RelativeLayout) findViewById(MyApplication.getNewId("id", "wf_detial_downloadrl"));
		recommendGallery = (Gallery) findViewById(MyApplication.getNewId("id", "wf_recommend_gallery"));
		//gallery中图片的点击响应
		recommendGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Copies the whole screenshot list into an array and passes the tapped position as
				// the start page. This is reachable only with a non-null list, because getCount
				// returns 0 otherwise.
				Intent intent = new Intent(mContext, WF_ImageDetail_Activity.class);
				String [] arrString = new String[infor.GetGamePicsList().size()];
				for(int i =0; i< infor.GetGamePicsList().size(); i++){
					arrString[i] = infor.GetGamePicsList().get(i);
				}
				intent.putExtra("urlarray", arrString);
				intent.putExtra("page", position);
				mContext.startActivity(intent);
			}
		});
		ico = (ImageView) findViewById(MyApplication.getNewId("id", "wf_item_img"));
		// Both outcomes are handled: a non-null return is shown at once, and the callback sets any
		// drawable it later delivers.
		Drawable imgCache = MultiDownloadService.getImageLoader().loadDrawable(ico,
				infor.GetGameIcoUri(),
				new ImageLoader.ImageCallback() {
					public void iamgeLoaded(ImageView imageView,
							Drawable imageDrawable, String imageString) {
						if (imageView != null && imageDrawable != null) {
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});
		if (imgCache != null) {
			ico.setImageDrawable(imgCache);
		}

		// Installs listeners from the current record before onResume's refresh sets the labels.
		MultiDownLoadDBHelper.Info in = MultiDownloadService.getDownloadInfoByName(infor.GetGameAPKname());
		setButtonListener(in);
		
		recommendGallery.setAdapter(new veeGalleryAdapter(this));
		recommendGallery.setSelection(0);
		// Keeps the indicator level equal to the selected gallery position.
		recommendGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				setCurrentLevel(position);
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		Button btnComments = (Button) findViewById(R.id.wf_gotocomments);
		btnComments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches the host's tab through static fields of WF_GameDetail_Activity, which
				// must be set before this button is pressed.
				WF_GameDetail_Activity.tabHost
				.setCurrentTabByTag(getResources().getString(R.string.wf_gamedetail_comments));
				WF_GameDetail_Activity.commentsRadio.setChecked(true);
			}
		});
		
		WebView wv = (WebView) findViewById(R.id.wf_detail_wv);
		// A detail URL replaces the gallery, introduction and indicator with a web page; without
		// one, the reverse holds.
		if (detailUrl != null) {
			wv.setVisibility(View.VISIBLE);
			recommendGallery.setVisibility(View.GONE);
			mGameIntroduceView.setVisibility(View.GONE);
			mIndicatorView.setVisibility(View.GONE);
			// Background colour 0 and alpha 0 make the WebView transparent over the layout behind
			// it.
			wv.setBackgroundColor(0);
			wv.getBackground().setAlpha(0);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setAppCacheEnabled(true);
			wv.loadUrl(detailUrl);
		} else {
			wv.setVisibility(View.GONE);
			recommendGallery.setVisibility(View.VISIBLE);
			mGameIntroduceView.setVisibility(View.VISIBLE);
			mIndicatorView.setVisibility(View.VISIBLE);
		}
	}
	

	/**
	 * Ignores the event arguments and re-reads the whole record, so every event becomes one UI
	 * refresh. No name filter is applied, so events for other downloads also refresh this screen.
	 */
	class DownloadCb implements MultiDownloadItem.DownloadItemCb{

		public void DownloadPause(String name, long num){
			updataUI();
		}
		/**
		 * This event causes no refresh.
		 */
		public void AllPause(){
			
		}

		public void DownloadError(String name) {
			Toast.makeText(getApplication(), MyApplication.getNewId("string","wf_download_again"), Toast.LENGTH_LONG).show();
			updataUI();
		}
		public void DownloadFinish(String name) {
			// Hides the bar that LBtnOnClickListener shows when it starts or resumes a download.
			proBar.setVisibility(View.GONE);
			updataUI();
		}
		public void DownloadStart(String name) {
			updataUI();
		}
		public void DownloadUpdate(String name, int pro, long rbyte) {
			updataUI();
		}
	}
	
	public void updataUI() {
		try{
			// Listeners are replaced first, so clicks act on the current record even if setting a
			// label below throws.
			MultiDownLoadDBHelper.Info in = MultiDownloadService.getDownloadInfoByName(infor.GetGameAPKname());
			setButtonListener(in);
			if(in != null){
				// State 1 or 2 shows pause and cancel with progress, 3 shows resume and cancel, 4
				// shows launch and remove or install and delete, 6 shows start and cancel, and any
				// other state shows download and delay. For example, progress 37 displays as
				// "37%".
				switch(in.state){
				case 1:
				case 2:
					showLLButton(false);
					proBar.setProgress(in.progress);
					lBtnrl.setText(getResources().getString(MyApplication.getNewId("string", "wf_detail_pause")));
					rBtnrl.setText(getResources().getString(MyApplication.getNewId("string", "wf_detail_cancel")));
					mDownloading.setText(getResources().getString(MyApplication.getNewId("string", "wf_detail_downloading")));
					mPercent.setText(in.progress+"%");
					break;
				case 3:
					showLLButton(false);
					proBar.setProgress(in.progress);
					lBtnrl.setText(getResources().getString(MyApplication.getNewId("string", "wf_detail_resume")));
					rBtnrl.setText(getResources().getString(MyApplication.getNewId("string", "wf_detail_cancel")));
					mDownloading.setText(getResources().getString(MyApplication.getNewId("string", "wf_detail_paused")));
					mPercent.setText(in.progress+"%");
					break;
				case 4:
					showLLButton(true);
					// Checks the record's package name, not the one from the intent.
					if(MyApplication.judgeInstalled(in.pkname, mContext)){
						lBtnll.setText(getResources().getString(MyApplication.getNewId("string", "wf_detail_lunch")));
						rBtnll.setText(getResources().getString(MyApplication.getNewId("string", "wf_detail_remove")));
					}
					else{
						lBtnll.setText(getResources().getString(MyApplication.getNewId("string", "wf_detail_install")));
						rBtnll.setText(getResources().getString(MyApplication.getNewId("string", "wf_detail_delete")));
					}
					break;
				case 6:
					showLLButton(true);
					lBtnll.setText(getResources().getString(MyApplication.getNewId("string", "wf_detail_start")));
					rBtnll.setText(getResources().getString(MyApplication.getNewId("string", "wf_detail_cancel")));
					break;
				default:
					showLLButton(true);
					lBtnll.setText(getResources().getString(MyApplication.getNewId("string", "wf_detail_download")));
					rBtnll.setText(getResources().getString(MyApplication.getNewId("string", "wf_detail_delay")));
					break;
				}
			}else{
				// With no record, the installed check alone picks between launch/remove and
				// download/delay.
				if(MyApplication.judgeInstalled(infor.GetPackageName(), mContext)){
					lBtnll.setText(getResources().getString(MyApplication.getNewId("string", "wf_detail_lunch")));
					showLLButton(true);
					rBtnll.setText(getResources().getString(MyApplication.getNewId("string", "wf_detail_remove")));
				}
				else{
					showLLButton(true);
					lBtnll.setText(getResources().getString(MyApplication.getNewId("string", "wf_detail_download")));
					rBtnll.setText(getResources().getString(MyApplication.getNewId("string", "wf_detail_delay")));
				}
			}
		}
		catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * true shows the ll pair and hides the rl pair; false does the opposite.
	 */
	public void showLLButton(boolean show){
		if(show){
			downloadLL.setVisibility(View.VISIBLE);
			downloadRL.setVisibility(View.GONE);
		}else{
			downloadLL.setVisibility(View.GONE);
			downloadRL.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Creates four new listeners on every call, each capturing in. A null in makes them act from
	 * infor instead.
	 */
	public void setButtonListener(MultiDownLoadDBHelper.Info in){
		lBtnll.setOnClickListener(new LBtnOnClickListener(in));
		rBtnll.setOnClickListener(new RBtnOnClickListener(in));
		lBtnrl.setOnClickListener(new LBtnOnClickListener(in));
		rBtnrl.setOnClickListener(new RBtnOnClickListener(in));
	}
	
	
	class DingBtnOnClickListener implements View.OnClickListener{
		public void onClick(View v) {
			// Example: with an extra of 10, the first click finds 10 > 10 false, uploads and sets
			// dingNum to 11. The next click finds 11 > 10, shows the toast and disables the
			// button.
			if(dingNum >infor.GetGameDing()){
				Toast.makeText(mContext,MyApplication.getNewId("string","wf_detail_dinged"), Toast.LENGTH_SHORT).show();
				dingBtn.setEnabled(false);
			}
			else{
				// Uploads first, then raises the local count and label; the server result is not
				// awaited.
				TaskManager.getInstance(mContext).uploadDingRecord((int) infor.GetGameID()); 
				dingNum ++;
				mDing.setText(MyApplication.setExtendNum(dingNum));
				
				try{
					// The update runs only when MainActivity.tau exists, and any exception it
					// throws is just printed.
					if(MainActivity.tau!= null)
						MainActivity.tau.updateDing(id);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	};
	
	class LBtnOnClickListener implements View.OnClickListener{
		private MultiDownLoadDBHelper.Info mInfo;
		public LBtnOnClickListener(MultiDownLoadDBHelper.Info infor){
			mInfo = infor;
		}
		public void onClick(View v) {
			try{
				// Without mounted external storage, nothing runs, not even launch.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					if(mInfo != null){
						// Uses the same state numbers as updataUI. 1 or 2 stop, 3 restarts with
						// false as the last argument, 4 launches or installs, and 5 or 6 start
						// with true. Any other state only refreshes.
						switch(mInfo.state){
						case 1:
						case 2:
							MultiDownloadService.stopDownload(mInfo.name);
							break;
						case 3:
							MultiDownloadService.startDownload(mInfo.id, mInfo.name,
									mInfo.url, mInfo.appname, mInfo.appicon, mInfo.appsize, mInfo.pkname, false);
							// Shows the progress bar again, which DownloadCb hides when a download
							// finishes.
							proBar.setVisibility(View.VISIBLE);
							break;
						case 4:
							if(MyApplication.judgeInstalled(mInfo.pkname, mContext)){
								MyApplication.lauchGame(mInfo.pkname, mContext);
							}
							else{
								MyApplication.startInstall(mInfo.name, mContext);
							}
							break;
						case 5:
						case 6:
							MultiDownloadService.startDownload(mInfo.id, mInfo.name,
									mInfo.url, mInfo.appname, mInfo.appicon, mInfo.appsize, mInfo.pkname, true);
							proBar.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}
					}else{
						if(MyApplication.judgeInstalled(infor.GetPackageName(), mContext)){
							MyApplication.lauchGame(infor.GetPackageName(), mContext);
							// Returns before updataUI, since launching changes no download record.
							return;
						}else{
							// Builds the icon URL from a fixed prefix and the icon name, not from
							// imageIcoUri.
							String iconUrl = "http://203.0.113.10/games/" + infor.GetIcoName();
							MultiDownloadService.startDownload(infor.GetGameID(),infor.GetGameAPKname(), infor.GetDownUri(),
									infor.GetGameName(), iconUrl, infor.GetPackageSize(), infor.GetPackageName(), true);
							proBar.setVisibility(View.VISIBLE);
						}
					}
					// Refreshes so that the labels and listeners match the record the action just
					// changed.
					updataUI();
				}else{
					// Without mounted external storage, every action, including launch, only shows
					// this toast.
					Toast.makeText(getApplicationContext(), MyApplication.getNewId("string","wf_no_sdcard"), Toast.LENGTH_LONG).show();
				}
				
			}catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	};
	
	class RBtnOnClickListener implements View.OnClickListener{
		private MultiDownLoadDBHelper.Info mInfo;
		public RBtnOnClickListener(MultiDownLoadDBHelper.Info infor){
			mInfo = infor;
		}
		public void onClick(View v) {
			try{
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					if(mInfo != null){
						// States 1, 2, 3 and 6 stop the download and drop the record. State 4
						// drops the record, then uninstalls the package or deletes the APK file.
						// Any other state calls delayDownload with fields from infor.
						switch(mInfo.state){
						case 1:
						case 2:
						case 3:
						case 6:
							MultiDownloadService.stopDownload(mInfo.name);
							MultiDownloadService.removeRecordByName(mInfo.name);
							break;
						case 4:
							// The record is removed before the install check, so both branches
							// lose it.
							MultiDownloadService.removeRecordByName(mInfo.name);
							if(MyApplication.judgeInstalled(mInfo.pkname, mContext)){
								MyApplication.removeGame(mInfo.pkname, mContext);
							}
							else{
								MyApplication.deleteApk(mInfo.name);
							}
							break;
						default:
							String iconUrl = "http://203.0.113.10/games/" + infor.GetIcoName();
							MultiDownloadService.delayDownload(infor.GetGameID(),infor.GetGameAPKname(), infor.GetDownUri(),
									infor.GetGameName(), iconUrl, infor.GetPackageSize(), infor.GetPackageName(), true);
							break;
						}
					}else{
						// With no record, an installed game is removed; otherwise the download is
						// handed to delayDownload.
						if(MyApplication.judgeInstalled(infor.GetPackageName(), mContext)){
							MyApplication.removeGame(infor.GetPackageName(),mContext);
						}else{
							String iconUrl = "http://203.0.113.10/games/" + infor.GetIcoName();
							MultiDownloadService.delayDownload(infor.GetGameID(),infor.GetGameAPKname(), infor.GetDownUri(),
									infor.GetGameName(), iconUrl, infor.GetPackageSize(), infor.GetPackageName(), true);
						}
					}
					updataUI();
				}else{
					Toast.makeText(getApplicationContext(), MyApplication.getNewId("string","wf_no_sdcard"), Toast.LENGTH_LONG).show();
				}
				
			}catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Caches a row's image view in the row's tag so recycled rows skip the lookup.
	 */
	public final class rankListViewHolder {
		public ImageView itemImage;
	}
	
	
	/**
	 * Feeds the screenshot URLs from infor to the gallery, one image row per URL.
	 */
	public class veeGalleryAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private String imgUrl;
		public veeGalleryAdapter(Context con) {
			mContext = con;
			mInflater = LayoutInflater.from(con);
		}
		
		public int getCount() {
			// A null pics list yields 0 rows, so getView never reads from a null list.
			return (infor.GetGamePicsList() != null)? infor.GetGamePicsList().size():0;
		}

		/**
		 * Item and ID are both just the position; the URL is read from infor in getView.
		 */
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			rankListViewHolder holder;
			if (convertView == null) {
				holder = new rankListViewHolder();

				// Inflates only when there is no recycled view to reuse.
				convertView = mInflater.inflate(MyApplication.getNewId("layout", "wf_detail_item"), null);
				holder.itemImage = (ImageView) convertView.findViewById(MyApplication.getNewId("id", "wf_back_ground_bk"));
				convertView.setTag(holder);
			} else {
				holder = (rankListViewHolder) convertView.getTag();
			}

				imgUrl = infor.GetGamePicsList().get(position);
				
				// The URL tag lets the callback find the view that still shows this URL. A
				// recycled view retagged for another picture is not found, so a late load cannot
				// land in the wrong slot.
				holder.itemImage.setTag(imgUrl);
				Drawable imgCache = MultiDownloadService.getImageLoader().loadDrawable(holder.itemImage, imgUrl,
						new ImageLoader.ImageCallback() {
							public void iamgeLoaded(ImageView imageView, Drawable imageDrawable, String imageString) {
								ImageView imageViewByTag = (ImageView) recommendGallery.findViewWithTag(imageString);
								if (imageViewByTag != null && imageDrawable != null) {
									Bitmap bitmap = CanvasMethod.drawableTobitmap(imageDrawable);
									imageViewByTag.setImageBitmap(bitmap);
								}
							}
				});

				if(imgCache != null){
					// On a cache hit, changeToBitMap receives the URL with "B" appended as its
					// first argument.
					Bitmap bitmap = MultiDownloadService.getImageLoader().changeToBitMap(imgUrl +"B",imgCache);
					holder.itemImage.setImageBitmap(bitmap);
				}else{
					// Shows the default background until the callback delivers the picture.
					holder.itemImage.setImageResource(MyApplication.getNewId("drawable", "wf_defaultbg"));
				}
			return convertView;
		}
	}


}
