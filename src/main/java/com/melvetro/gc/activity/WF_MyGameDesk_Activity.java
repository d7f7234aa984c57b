/*
 * Shows a desk screen with two grids: recommended games fetched from the EasyPlay service, and
 * installed games found by MyGameUtil. A search box takes a random default keyword from the same
 * service as its hint. Worker threads and the MyGameUtil scan report back only by posting message
 * codes to the handler, which runs on the main thread and applies their results to the views. A
 * package broadcast receiver, registered in onCreate and unregistered in onDestroy, keeps the
 * installed grid in step with installs and removals. The long-press menu on the installed grid
 * either uninstalls a game or fetches its Application record, and currentSelect tells the handler
 * where to go once that fetch reports.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvetro.gc.LogoActivity;
import com.melvetro.gc.adapter.GuessLikeDeskAdapter;
import com.melvetro.gc.adapter.MyGameDeskAdapter;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.GameDetail;
import com.melvetro.gc.utils.GameInfor;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.MyGameUtil;
import com.melvetro.gc.widget.CustomDialog;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.bean.v1_9_3.GuessYouLike;
import com.privaria.easyplay.bean.v1_9_3.SearchKey;
import com.privaria.easyplay.service.EasyPlayService;

import java.util.List;

public class WF_MyGameDesk_Activity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "WF_MyGameDesk_Activity";

	/**
	 * Message codes posted by this class's worker threads. The same handler also receives
	 * MyGameUtil's GET_MYGAME_* codes and routes purely on msg.what, so these values must stay
	 * distinct from those.
	 */
	private static final int GET_LIKE_SUCCESS = 0;
	private static final int GET_LIKE_FAIL = 1;
	private static final int GET_MYGAME_BREAK = 2;
	private static final int GET_APP_SUCCESS = 5;
	private static final int GET_APP_FAIL = 6;
	private static final int GET_SEARCH_KEY_SUCCESS = 7;
	private static final int GET_SEARCH_KEY_FAIL = 8;

	/**
	 * Context-menu item ids offset from Menu.FIRST; currentSelect holds one of them to route the
	 * GET_APP_SUCCESS result.
	 */
	private static final int MENU_ITEM_DELE = Menu.FIRST;
	private static final int MENU_ITEM_COMMENTS = Menu.FIRST + 1;
	private static final int MENU_ITEM_DETAIL = Menu.FIRST + 2;
	private static final int MENU_ITEM_ACT = Menu.FIRST + 3;

	private Context mContext;
	private GridView gv1, gv2;
	private GuessLikeDeskAdapter gla;
	private MyGameUtil mgu;
	private List<GameInfor> listGi;
	private List<GuessYouLike> listGyl;
	private List<SearchKey> listSk;
	private LoadingDialogUtil ldu;
	private GameDetail gd;
	private RelativeLayout rl;
	private LinearLayout ll;
	/**
	 * Written by the getAppByPkgName worker thread and read by the handler only after
	 * GET_APP_SUCCESS arrives.
	 */
	private Application app = null;
	private boolean mBreak = false;
	private boolean mEnd = false;
	private MyGameDeskAdapter mga;
	private int currentSelect = 0;
	private appChangedReceive receiver = null;
	private EditText etKey;

	/**
	 * Created in a field initializer while the activity is built on the main thread, so
	 * handleMessage runs there; worker threads post codes here instead of touching views
	 * themselves.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only Resources.NotFoundException is caught; any other exception from a branch
			// propagates out of handleMessage.
			try {
				if (msg.what == GET_LIKE_SUCCESS) {

					gla = new GuessLikeDeskAdapter(mContext, listGyl, gv1);
					gv1.setAdapter(gla);

				} else if (msg.what == GET_MYGAME_BREAK) {

					finish();

				} else if (msg.what == MyGameUtil.GET_MYGAME_SUCCESS) {

					// local game scan by MyGameUtil finished
					ldu.hide();
					// The list is re-read from mgu after the scan instead of being taken from the
					// message; an empty result leaves both panels as they were.
					listGi = mgu.getMyGameList();
					if (listGi != null && listGi.size() > 0) {
						generateGames(listGi);
						rl.setVisibility(View.GONE);
						ll.setVisibility(View.VISIBLE);
					}

				} else if (msg.what == MyGameUtil.GET_MYGAME_FAIL || msg.what == MyGameUtil.GET_MYGAME_NODATA) {

					ldu.hide();
					rl.setVisibility(View.VISIBLE);
					ll.setVisibility(View.GONE);

				} else if (msg.what == GET_APP_SUCCESS) {
					ldu.hide();
					if (currentSelect == MENU_ITEM_COMMENTS) {
						gd.goCommensto(app);
					} else if (currentSelect == MENU_ITEM_DETAIL) {
						gd.goGameDetailto(app);
					}
				} else if (msg.what == GET_APP_FAIL) {
					ldu.hide();
				} else if (msg.what == GET_SEARCH_KEY_SUCCESS) {
					// Math.random() is in [0,1), so with 5 keywords the product is 0.0 to 4.999
					// and the cast gives index 0 to 4. The worker thread sends this code only for
					// a non-empty list, so the index is always in range.
					String key = listSk.get(
							(int) (Math.random() * listSk.size()))
							.getKeyWord();
					etKey.setHint(key);

				} else if (msg.what == GET_SEARCH_KEY_FAIL) {
					etKey.setHint(getResources().getString(
							R.string.wf_app_name));
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		// Assigned before the first MyApplication.getNewId lookup below.
		MyApplication.JAR_PACKAGE_NAME = getPackageName() + ".R";
		MyApplication.getInstance().getChannelId(mContext);
		setContentView(MyApplication.getNewId("layout", "wf_mygame_desk"));

		MultiDownloadService.StartMultiDownloadService(mContext);

		mgu = new MyGameUtil(mContext);

		gv1 = (GridView) findViewById(R.id.wf_mygame_gv1);
		gv2 = (GridView) findViewById(R.id.wf_mygame_gv2);
		gv1.setOnItemClickListener(this);
		gv2.setOnItemClickListener(this);
		registerForContextMenu(gv2);

		ldu = new LoadingDialogUtil(this);
		gd = new GameDetail(mContext);

		rl = (RelativeLayout) findViewById(R.id.wf_mygame_nogamerl);
		ll = (LinearLayout) findViewById(R.id.wf_mygame_gamell);

		// The four loads share one try, so an exception in one skips the loads after it; the rest
		// of onCreate still runs.
		try {
			copyStatFile();
			getMyGameList();
			getLikeList();
			getSearchKey();
		} catch (Exception e) {
			e.printStackTrace();
		}

		register();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// On a 720-pixel-wide screen, width is 620 and the recommended grid is laid out 1240
		// pixels wide.
		int width = dm.widthPixels - 100;
		int allWidth = width * 2;

		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				allWidth, LinearLayout.LayoutParams.FILL_PARENT);
		gv1.setLayoutParams(params);
		etKey = (EditText) findViewById(R.id.wf_text_search);
		Button btn = (Button) findViewById(R.id.wf_desk_btnquit);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.wf_desk_btnssw);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.wf_desk_btnmore);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.wf_desk_btnnews);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.wf_desk_btnact);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.wf_desk_btnperson);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.wf_desk_btnrefresh);
		btn.setOnClickListener(this);
		ImageButton iconbtn = (ImageButton) findViewById(R.id.wf_desk_btnsearch);
		iconbtn.setOnClickListener(this);

		// When opened with fromMain, the navigation buttons and the search box are hidden; quit
		// and refresh stay visible.
		Intent it = getIntent();
		boolean isFromMain = it.getBooleanExtra("fromMain", false);
		if (isFromMain) {
			((Button) findViewById(R.id.wf_desk_btnssw)).setVisibility(View.GONE);
			((Button) findViewById(R.id.wf_desk_btnmore)).setVisibility(View.GONE);
			((Button) findViewById(R.id.wf_desk_btnact)).setVisibility(View.GONE);
			((Button) findViewById(R.id.wf_desk_btnperson)).setVisibility(View.GONE);
			((Button) findViewById(R.id.wf_desk_btnnews)).setVisibility(View.GONE);
			((EditText) findViewById(R.id.wf_text_search)).setVisibility(View.GONE);
			((ImageButton) findViewById(R.id.wf_desk_btnsearch)).setVisibility(View.GONE);

		}

	}

	/**
	 * Calls MyApplication.copyFile2Data for gamestat.xml when the statid value in the gamestat
	 * preferences reads 0, which is also its default when absent.
	 */
	private void copyStatFile() {
		SharedPreferences sp = mContext.getSharedPreferences("gamestat",
				Context.MODE_PRIVATE);
		int id = sp.getInt("statid", 0);
		if (id == 0) {
			// copy stat file to data
			SharedPreferences.Editor ed = sp.edit();
			ed.putInt("statid", 0);
			ed.commit();
			MyApplication.copyFile2Data(this, "gamestat.xml");
		}

	}

	/**
	 * listSk is assigned on the worker thread and is read by the handler only after
	 * GET_SEARCH_KEY_SUCCESS is posted. A service failure or an empty list both fall back to the
	 * app-name hint.
	 */
	private void getSearchKey() {
		new Thread() {
			@Override
			public void run() {
				try {
					EasyPlayService easyplaySvr = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					listSk = easyplaySvr.getDefaultSearchKeyWords();

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GET_SEARCH_KEY_FAIL);
					return;
				}
				try {
					if (listSk != null && listSk.size() > 0) {
						handler.sendEmptyMessage(GET_SEARCH_KEY_SUCCESS);

					} else {
						handler.sendEmptyMessage(GET_SEARCH_KEY_FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GET_SEARCH_KEY_FAIL);
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; the catch keeps onDestroy from failing in that case.
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows any already known games at once, or the scanning dialog if there are none. Either way
	 * it starts the network scan, whose GET_MYGAME_* message hides the dialog. Also called by the
	 * receiver when a package is added.
	 */
	private void getMyGameList() {
		listGi = mgu.getMyGameList();
		if (listGi == null || listGi.size() == 0) {
			ldu.show(MyApplication.getNewId("string", "wf_mygame_scanning"));
		} else {
			generateGames(listGi);
			rl.setVisibility(View.GONE);
			ll.setVisibility(View.VISIBLE);
		}

		mgu.getMyGameListByNet(handler);
	}

	/**
	 * Asks for 8 random recommendations. The handler has no branch for GET_LIKE_FAIL, so on
	 * failure the grid keeps its previous adapter. The refresh button calls this again.
	 */
	private void getLikeList() {

		new Thread() {
			@Override
			public void run() {
				try {
					EasyPlayService easyplaySvr = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					listGyl = easyplaySvr.getGuessYouLikeRandomList(8);

				} catch (Exception e) {
					e.printStackTrace();
				}

				if (listGyl != null && listGyl.size() > 0) {
					handler.sendEmptyMessage(GET_LIKE_SUCCESS);
				} else {
					handler.sendEmptyMessage(GET_LIKE_FAIL);
				}

			}
		}.start();
	}

	/**
	 * A position in gv1 indexes listGyl and one in gv2 indexes listGi. Launching an installed game
	 * also closes the desk.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (arg0 == gv1) {
			Application ap = listGyl.get(arg2).getRecApp();
			gd.goGameDetailto(ap);
		} else if (arg0 == gv2) {
			MyApplication
					.lauchGame(listGi.get(arg2).GetPackageName(), mContext);
			finish();

		}
	}

	/**
	 * Only gv2 is registered for context menus, so info.position indexes listGi.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		final AdapterView.AdapterContextMenuInfo info;

		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return;
		}

		menu.setHeaderTitle(listGi.get(info.position).GetGameName());

		menu.add(0, MENU_ITEM_DELE, 0, getString(MyApplication.getNewId(
				"string", "wf_detail_remove")));
		menu.add(1, MENU_ITEM_DETAIL, 0, getString(MyApplication.getNewId(
				"string", "wf_game_detail_intro")));
		menu.add(2, MENU_ITEM_COMMENTS, 0, getString(MyApplication.getNewId(
				"string", "wf_gamedetail_comments")));

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info;

		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			e.printStackTrace();
			return false;

		}

		switch (item.getItemId()) {
		case MENU_ITEM_DELE:
			// The confirm button asks gd to uninstall the package; the list itself is updated
			// later by the PACKAGE_REMOVED broadcast, not here.
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(MyApplication.getNewId("string", "wf_delete_menu"));
			builder.setMessage(MyApplication.getNewId("string",
					"wf_delete_over_confirm"));
			builder.setPositiveButton(
					MyApplication.getNewId("string", "wf_yes"),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							gd.uninstallpkg(listGi.get(info.position)
									.GetPackageName());
						}
					});
			builder.setNegativeButton(
					MyApplication.getNewId("string", "wf_no"),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();

			break;
		case MENU_ITEM_DETAIL:
		case MENU_ITEM_COMMENTS:
			// The loading dialog is hidden by the handler on GET_APP_SUCCESS or GET_APP_FAIL.
			ldu.show(MyApplication.getNewId("string", "wf_loading"));
			getAppByPkgName(listGi.get(info.position).GetPackageName());
			// Set after the thread starts, yet still in time: the result is handled on the main
			// thread, which cannot run it until this method returns.
			currentSelect = item.getItemId();
			break;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * app is cleared first, so a failed lookup reports GET_APP_FAIL, not the previously fetched app.
	 */
	private void getAppByPkgName(final String pkgName) {
		new Thread() {
			@Override
			public void run() {
				app = null;

				try {
					EasyPlayService easyplaySvr = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					app = easyplaySvr.getAppByPkgName(pkgName);

				} catch (Exception e) {
					e.printStackTrace();
				}

				if (app != null) {
					handler.sendEmptyMessage(GET_APP_SUCCESS);
				} else {
					handler.sendEmptyMessage(GET_APP_FAIL);
				}

			}
		}.start();
	}

	/**
	 * A new adapter is built on each call, bound to the given list.
	 */
	private void generateGames(List<GameInfor> games) {
		mga = new MyGameDeskAdapter(mContext, games, gv2);
		gv2.setAdapter(mga);
		mga.notifyDataSetChanged();
	}

	/**
	 * Package broadcasts carry a package: data URI, so the filter must name the "package" scheme
	 * or none of these actions would match.
	 */
	private void register() {
		IntentFilter intentFilter = new IntentFilter(
				"android.intent.action.PACKAGE_ADDED");
		intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
		intentFilter.addAction("android.intent.action.PACKAGE_CHANGED");
		intentFilter.addDataScheme("package");
		receiver = new appChangedReceive();
		this.registerReceiver(receiver, intentFilter);
	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread and may touch views
	 * directly. An exception, for example a null data string, is caught and the broadcast is
	 * dropped.
	 */
	private class appChangedReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			try {
				String action = intent.getAction();
				String dataString = intent.getDataString();
				// strip the "package:" prefix
				String packageName = dataString.substring(8);
				// Replacements are matched but deliberately leave the list unchanged.
				if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
				} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
					getMyGameList();
				} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
					// Removes only the first entry with that package name, then rebuilds the grid
					// or shows the no-games panel when the list becomes empty.
					for (int i = 0; i < listGi.size(); i++) {
						if (listGi.get(i).GetPackageName().equals(packageName)) {
							listGi.remove(i);
							if (listGi != null && listGi.size() > 0) {
								generateGames(listGi);
								rl.setVisibility(View.GONE);
								ll.setVisibility(View.VISIBLE);
							} else {
								rl.setVisibility(View.VISIBLE);
								ll.setVisibility(View.GONE);
							}
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every handled case except refresh falls through to finish(), so opening another screen or
	 * searching closes the desk; quit does nothing but finish.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wf_desk_btnssw:
		case R.id.wf_desk_btnmore:
			Intent it = new Intent(WF_MyGameDesk_Activity.this,
					LogoActivity.class);
			it.putExtra("isfromdesk", true);
			startActivity(it);
			break;
		case R.id.wf_desk_btnnews:
			Intent itnews = new Intent(WF_MyGameDesk_Activity.this,
					WF_News_Activity.class);
			itnews.putExtra("isfromdesk", true);
			startActivity(itnews);
			break;
		case R.id.wf_desk_btnperson:
			Intent itperson = new Intent(WF_MyGameDesk_Activity.this,
					PersonalActivity.class);
			itperson.putExtra("isfromdesk", true);
			startActivity(itperson);
			break;
		case R.id.wf_desk_btnact:
			Intent ita = new Intent(WF_MyGameDesk_Activity.this,
					WF_MyActivity_Activity.class);
			ita.putExtra("nodisplay", false);
			startActivity(ita);

			break;
		case R.id.wf_desk_btnrefresh:
			getLikeList();
			return;
		case R.id.wf_desk_btnsearch:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etKey.getWindowToken(), 0);
			Intent its = new Intent(WF_MyGameDesk_Activity.this,
					GuesslikeActivity.class);
			its.putExtra("isfromdesk", true);
			String key = etKey.getText().toString();
			// An empty search box searches for the hint keyword instead.
			if (key.equals("")) {
				key = etKey.getHint().toString();
			}
			its.putExtra("key", key);
			startActivity(its);

			break;
		case R.id.wf_desk_btnquit:
			break;

		}
		finish();
	}
}
