/*
 * Runs a game search by typed, spoken or passed-in keyword, and otherwise shows two embedded tab
 * activities hosted through a LocalActivityManager. A search saves the keyword, checks the
 * network, shows a loading dialog and calls EasyPlayService.searchApp on a worker thread. The
 * worker stores the games in the static alAppList and posts REFRESH_LIST to mHandler, which
 * rebuilds the list on the UI thread and hides the dialog. Showing results hides the TabHost and
 * shows llSearch; the back button and an empty search do the reverse. Views and results are static
 * so the static updateSearchList can reach them, which needs onCreate to have run first.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetro.gc.adapter.GameListViewAdapter;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.GameDetail;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.NetWorkIsConnect;
import com.melvetro.gc.utils.SearchRecord;
import com.melvetro.gc.utils.StatisticsUtil;
import com.melvetro.gc.utils.task.TaskManager;
import com.melvetro.gc.widget.CustomDialog;
import com.melvetro.gc.widget.HeaderView;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.bean.v1_9_3.Result;
import com.privaria.easyplay.service.EasyPlayService;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Search screen with "guess you like" and hot-word tabs.
 */
public class GuesslikeActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener,
		HeaderView.OnHeaderClickListener {

	/**
	 * Set in onCreate and read by the static updateSearchList, the focus listener and the worker
	 * thread.
	 */
	private static Context mContext;

	/**
	 * Assigned in onCreate; before that they are null, and updateSearchList would fail inside its
	 * own catch.
	 */
	public static ListView mListV = null;
	public static TabHost mTab = null;
	public static EditText mEtext = null;
	public static ImageButton mImage = null;
	public static ImageButton mImageMic = null;

	public static ImageButton mImageDelete = null;
	public static LinearLayout llSearch = null;
	public static TextView tvResult = null;

	/**
	 * Replaced whole by the search thread. onItemClick indexes it by list position, which matches
	 * because the adapter is built over this same list.
	 */
	public static List<Application> alAppList = new ArrayList<Application>();
	public static GameListViewAdapter adapter = null;
	private LoadingDialogUtil loadingDialogUtil;
	private StatisticsUtil statisticsUtil;

	/**
	 * Only REFRESH_LIST has a handler case; ERROR falls to default, so it just closes the loading
	 * dialog.
	 */
	private final int REFRESH_LIST = 1;
	private final int ERROR = 2;
	/**
	 * Lets onActivityResult tell the speech recognizer's reply apart from other results.
	 */
	private static final int REQUEST_CODE = 1024;

	String TAG = "GuesslikeActivity";

	/**
	 * Builds a fresh adapter over the current alAppList on every call, then sets the header as
	 * header string + count + end string, e.g. 7 games gives header, "7", end. Any exception is
	 * printed, not rethrown.
	 */
	public static void updateSearchList(Context context) {
		try {
			adapter = new GameListViewAdapter(mContext, mListV, alAppList);
			mListV.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			tvResult.setText(context.getResources().getString(
					MyApplication.getNewId("string", "wf_search_header")) + alAppList.size()+
					context.getResources().getString(
							MyApplication.getNewId("string", "wf_search_end")));

			// The download callback is re-registered with the new adapter so progress updates
			// reach the rows now on screen.
			MultiDownloadService.setDownload(new com.melvetro.gc.download.MultiDownloadCb(mContext, adapter));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(MyApplication.getNewId("layout",
				"wf_guess_new"));
		
		// Must be set before the listeners and getData below read mContext.
		mContext = this;
		loadingDialogUtil = new LoadingDialogUtil(this);
		statisticsUtil = new StatisticsUtil(mContext);

		llSearch = (LinearLayout) findViewById(MyApplication.getNewId("id", "wf_llsearchlist"));
		tvResult = (TextView) findViewById(MyApplication.getNewId("id", "wf_searchresult"));

		mListV = (ListView) findViewById(MyApplication.getNewId("id", "wf_searchlist"));
		mListV.setSelector(MyApplication.getNewId("drawable", "wf_listitem_bg"));
		mListV.setCacheColorHint(Color.TRANSPARENT);
		mListV.setDivider(null);
		mListV.setOnItemClickListener(this);

		mTab = (TabHost) findViewById(MyApplication.getNewId("id", "wf_tabhost"));

		mImage = (ImageButton) findViewById(MyApplication.getNewId("id", "wf_search"));
		mEtext = (EditText) findViewById(MyApplication.getNewId("id", "wf_text_search"));

				mEtext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Switches to the hot-word tab on focus only when at least one search has been
				// saved.
				if (hasFocus) {
					if (SearchRecord.getSearchRecordCount(mContext) > 0) {
						mTab.setCurrentTabByTag("tab2");
					}
				}

			}
		});
		mImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String str = mEtext.getText().toString();
				// Whitespace-only input counts as empty, because of the trim.
				if (str == null || str.trim().length() <= 0) {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(mEtext.getWindowToken(), 0);
					Toast.makeText(GuesslikeActivity.this, "请输入关键字！", Toast.LENGTH_SHORT).show();
					// REFRESH_LIST redraws the list from the current results and closes any
					// loading dialog before the tabs are shown again.
					mHandler.sendEmptyMessage(REFRESH_LIST);
					mTab.setCurrentTabByTag("tab1");
					mTab.setVisibility(View.VISIBLE);
					llSearch.setVisibility(View.GONE);
					return;
				}
				
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(mEtext.getWindowToken(), 0);
				
				getData(str);
				mTab.setVisibility(View.GONE);
				llSearch.setVisibility(View.VISIBLE);
			}
		});
		Button back = (Button) findViewById(R.id.wf_back);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Same return to the tab view as the empty-search path.
				mHandler.sendEmptyMessage(REFRESH_LIST);
				mTab.setCurrentTabByTag("tab1");
				mTab.setVisibility(View.VISIBLE);
				llSearch.setVisibility(View.GONE);
			}
		});

		mImageMic = (ImageButton) findViewById(MyApplication.getNewId("id", "wf_search_mic"));
		mImageMic.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				PackageManager pm = getPackageManager();
				// Checks for a speech recognizer first; without this check startActivityForResult
				// would throw ActivityNotFoundException when no app handles the intent.
				List<ResolveInfo> activities = pm.queryIntentActivities(
						new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH),
						0);
				if (activities.size() != 0) {
					Intent intent = new Intent(
							RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
							RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(MyApplication.getNewId("string", "wf_search_speak")));
					startActivityForResult(intent, REQUEST_CODE);
				} else {
					Toast.makeText(GuesslikeActivity.this,
							MyApplication.getNewId("string",
									"wf_search_nosupportmic"), Toast.LENGTH_SHORT)
							.show();
					// With no recognizer, offers to install one instead.
					queryDownloadFlashPlayer();
				}

			}
		});

		mImageDelete = (ImageButton) findViewById(MyApplication.getNewId("id", "wf_search_delete"));
		mImageDelete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				mEtext.setText("");
			}
		});

		RadioButton rButton = (RadioButton) findViewById(MyApplication.getNewId("id", "wf_guess_like"));
		rButton.setOnCheckedChangeListener(this);

		rButton = (RadioButton) findViewById(MyApplication.getNewId("id", "wf_hot_word"));
		rButton.setOnCheckedChangeListener(this);

		Intent mIntenttab1 = new Intent(this, GuesslikeTab1Activity.class);
		Intent mIntenttab2 = new Intent(this, GuesslikeTab2Activity.class);

		// The two tab activities run inside this one. dispatchCreate brings the manager to the
		// created state before TabHost.setup uses it to start the tab intents.
		LocalActivityManager activityGroup = new LocalActivityManager(this, true);
		activityGroup.dispatchCreate(savedInstanceState);

		mTab.setup(activityGroup);
		mTab.addTab(mTab
				.newTabSpec("tab1")
				.setIndicator(
						getString(MyApplication.getNewId("string", "wf_guess_like")))
				.setContent(mIntenttab1));
		mTab.addTab(mTab
				.newTabSpec("tab2")
				.setIndicator(
						getString(MyApplication.getNewId("string", "wf_hot_word")))
				.setContent(mIntenttab2));
		
		
		// A "key" extra in the launch intent runs the search at once, with the same steps as the
		// search button.
		String key = getIntent().getStringExtra("key");
			
			if (!(key == null || key.equals(""))) {
				mEtext.setText(key);
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(mEtext.getWindowToken(), 0);
				getData(key);
				mTab.setVisibility(View.GONE);
				llSearch.setVisibility(View.VISIBLE);
			}
		
		HeaderView headerView = (HeaderView) findViewById(R.id.wf_search_header);
		headerView.setOnHeaderClickListener(this);
	}

	/**
	 * The positive button opens a download through a VIEW intent in a new task, and its failures
	 * are silently ignored. The negative button's handler is empty.
	 */
	private void queryDownloadFlashPlayer() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(
				MyApplication.getNewId("string", "wf_installmessage"))
				.setPositiveButton(
						MyApplication.getNewId("string", "wf_yes"),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								try {
								    Intent intent = Intent.parseUri("http://203.0.113.42/files/GoogleVoice.apk", 0)
							          .setAction("android.intent.action.VIEW").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

									startActivity(intent);
								} catch (ActivityNotFoundException e) {
								} catch (URISyntaxException e) {
								} 
								
							}
						}).setNegativeButton(
						MyApplication.getNewId("string", "wf_no"),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
		builder.create().show();
	}

	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		// Acts only on the button becoming checked, since the other radio button also calls this
		// listener when it is unchecked.
		if (isChecked) {
			if (view.getId() == MyApplication.getNewId("id", "wf_guess_like")) {
				mTab.setCurrentTabByTag("tab1");
			} else if (view.getId() == MyApplication.getNewId("id",
					"wf_hot_word")) {
				mTab.setCurrentTabByTag("tab2");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Put the first phrase the recognizer heard into the search box
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			ArrayList<String> matches = data.getStringArrayListExtra(
					RecognizerIntent.EXTRA_RESULTS);
			// Index 0 is the recognizer's first match; the phrase is only placed in the box and
			// not searched.
			mEtext.setText(matches.get(0).toString());
		
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The keyword is saved before the network check, so it is recorded even offline. When offline,
	 * a toast shows and no dialog or thread starts, and alAppList stays as it was.
	 */
	private void getData(final String strKey) {
		SearchRecord.add2SearchRecord(strKey, mContext);

		if (!NetWorkIsConnect.theNetIsOK(getApplicationContext())) {
			Toast.makeText(
					getApplication(),
					MyApplication.getNewId("string", "wf_query_retry"),
					Toast.LENGTH_LONG).show();

			return;
		}else{
			loadingDialogUtil.show(MyApplication.getNewId("string", "wf_loading_wait"));
		}

		// The network call runs off the UI thread. Results come back through mHandler, which
		// belongs to the main thread because this activity creates it there.
		Thread thread = new Thread() {
			public void run() {
				try {
					EasyPlayService easyplaySvr = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);

					Result result = easyplaySvr.searchApp(TaskManager
							.getInstance(mContext).getUserId(), strKey);
					// The task update gets the raw result before it is checked for null.
					TaskManager.getInstance(mContext).updateTask(result);
					// A search without a result found no games; it never keeps the previous search's.
					List<Application> found = result != null ? (List<Application>) result.getResultObj() : null;
					alAppList = found != null ? found : new ArrayList<Application>();

					if (alAppList != null) {
						Message msg = new Message();
						msg.what = REFRESH_LIST;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = ERROR;
						mHandler.sendMessage(msg);

					}
				} catch (Exception e) {
					// Any failure still posts ERROR, so the loading dialog is always closed.
					e.printStackTrace();
					Message msg = new Message();
					msg.what = ERROR;
					mHandler.sendMessage(msg);
				}
			}
		};
		thread.start();
	}

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST:
				updateSearchList(GuesslikeActivity.this);
				break;
			default:
				break;
			}
			// Runs for every message, so both success and error close the dialog.
			loadingDialogUtil.hide();
		}
	};

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position maps straight into alAppList, because the adapter wraps that list.
		Application app = alAppList.get(position);

		GameDetail gd = new GameDetail(this);
		gd.goGameDetailto(app);

		statisticsUtil.addStatisticsRecord(app.getId(), 2, 18);
	}

	@Override
	protected void onResume() {

		// Redraws rows on return, because download states may have changed while away.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// Before any search, adapter is still null here, so the callback is built with null.
		MultiDownloadService.setDownload(new com.melvetro.gc.download.MultiDownloadCb(this, adapter));
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Unregistered while paused so download updates don't reach this hidden screen.
		MultiDownloadService.setDownload(null);
		super.onPause();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on key down and acted on at key up, so one press runs goBack once
		// instead of the default finish. All other keys go through normally.
		int keyCode = event.getKeyCode();
		boolean result = true;

		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
		} else if ((event.getAction() == KeyEvent.ACTION_UP)
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		} else {
			result = super.dispatchKeyEvent(event);
		}

		return result;
	}

	/**
	 * Opens the main activity before finishing, unlike the header's back option, which only
	 * finishes.
	 */
	public void goBack() {
		MyApplication.gotoMainActivity(this);
		finish();
	}

	@Override
	public void OnHeaderClick(View v, int option) {
		switch (option) {
		case HeaderView.OPTION_BACK:
			// Finishes without opening the main activity.
			finish();
			break;
		default:
			break;
		}
	}

}
