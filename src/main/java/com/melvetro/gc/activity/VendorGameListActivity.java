/*
 * Shows one supplier's apps as a paged list under a header with the supplier's big icon and
 * description. onCreate reads the supplier id and title from the intent, and builds the adapter
 * and ScrollMore around the same mainlist. It then requests the first page behind a loading
 * dialog. Reaching the last row asks for the next page, with isScroll blocking overlapping
 * requests. Each reply comes back through mHandler, which hands the apps to ScrollMore and fills
 * the header only on the first page. A download callback tied to the adapter is registered in
 * onResume and cleared in onPause and onDestroy.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvetro.gc.adapter.GameListViewAdapter;
import com.melvetro.gc.download.MultiDownloadCb;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.GameDetail;
import com.melvetro.gc.utils.ImageLoader;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.Main_Advertisements;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.ScrollMore;
import com.melvetro.gc.widget.SecondTitle;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.bean.v1_9_3.Supplier;

import java.util.ArrayList;
import java.util.List;

public class VendorGameListActivity extends Activity implements AdapterView.OnItemClickListener {

	private static final String TAG = "RankHotGamesActivity";

	private List<Application> mainlist = new ArrayList<Application>();

	private String mGameType = null;
	private ListView lv = null;
	private Context mContext;
	private LoadingDialogUtil ldu = null;
	private GameListViewAdapter adapter = null;
	private boolean isScroll = false;
	private List<Application> temp_list = new ArrayList<Application>();
	private ScrollMore scrollMore;
	private Main_Advertisements adv;
	private View view;
	private ImageView wf_mainnext_icon;
	private SecondTitle mainTitle;
	
	/**
	 * Receives the supplier replies that getSupplierById posts back, so list and header updates
	 * run on this handler's thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Main_Advertisements.SUPPLIER_ITEM_LIST:
				Supplier suppiler = (Supplier) msg.obj;
				temp_list = suppiler.getApps();
				scrollMore.updateListViewForApp(temp_list);
				// Clearing the flag here lets the next scroll to the bottom request another page;
				// until a reply arrives, further scroll events are ignored.
				isScroll = false;

				// The icon and description come only with the first page, so later pages leave the
				// header alone.
				if (scrollMore.isFirstDown()) {
					String url = "http://203.0.113.42/img/" + suppiler.getBigIcon();
					setImageBG(wf_mainnext_icon, url);
					TextView wf_mainnext_content = (TextView) view.findViewById(MyApplication.getNewId("id", "wf_mainnext_content"));
					wf_mainnext_content.setText(suppiler.getDescription());
				}

				break;
			default:
				break;
			}
			// Runs for every message, including scroll loads where no dialog was shown.
			ldu.hide();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.JAR_PACKAGE_NAME = getPackageName() + ".R";
		view = View.inflate(this, MyApplication.getNewId("layout", "wf_vendor_game_list"), null);
		setContentView(view);
		MyApplication.getInstance().addActivity(this);
		mContext = this;

		Intent intent = getIntent();
		// A missing extra gives -1, which is still passed to every getData call.
		final int mId = intent.getIntExtra("GameId", -1);
		mGameType = intent.getStringExtra("GameType");

		lv = (ListView) findViewById(MyApplication.getNewId("id", "wf_vendor_list"));

		lv.setOnItemClickListener(this);

		ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once the last item is visible
				if (view.getLastVisiblePosition() == view.getCount() - 1 && !isScroll) {
					// Set before the request so repeated scroll-state changes at the bottom cannot
					// start duplicate page loads.
					isScroll = true;
					getData(mId, true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		wf_mainnext_icon = (ImageView) view.findViewById(MyApplication.getNewId("id", "wf_mainnext_icon"));

		mainTitle = (SecondTitle) findViewById(MyApplication.getNewId("id", "maintitle"));
		mainTitle.setTitle(mGameType);
		mainTitle.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ldu = new LoadingDialogUtil(this);
		adapter = new GameListViewAdapter(VendorGameListActivity.this, lv, mainlist);
		// mainlist is the same list given to the adapter, and onItemClick indexes it by row
		// position.
		scrollMore = new ScrollMore(mContext, lv, adapter, mainlist);
		lv.setAdapter(adapter);

		adv = new Main_Advertisements(mContext);

		//显示等待对话框
		getData(mId, false);
	}

	/**
	 * isOff is false only for the first load from onCreate, which shows the loading dialog; scroll
	 * loads fetch quietly. The start and count from ScrollMore pick the page.
	 */
	private void getData(int id, boolean isOff) {
		if (!isOff) 
			ldu.show(MyApplication.getNewId("string", "wf_loading_wait"));
		int start = scrollMore.getStart();
		int ev_count = scrollMore.getEv_count();
		
		adv.getSupplierById(id, mHandler, start, ev_count);
	}

	@Override
	public void onPause() {
		// Cleared while paused so download updates do not target this activity's adapter.
		MultiDownloadService.setDownload(null);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// A fresh callback is installed on each resume, and the rows are redrawn.
		MultiDownloadService.setDownload(new MultiDownloadCb(this, adapter));
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		MultiDownloadService.setDownload(null);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		Application app = mainlist.get(position);
		GameDetail gd = new GameDetail(this);
		gd.goGameDetailto(app);
	}

	/**
	 * Uses a bundled drawable whose name matches the URL's file name when one exists, otherwise
	 * loads the image. For "…/img/abc.png" the name is "abc"; if no drawable "abc" exists,
	 * getIdentifier returns 0 and the remote path runs.
	 */
	void setImageBG(ImageView iv, String url) {
		int resID;

		// Takes the file name without its extension, e.g. "img/abc.png" gives "abc" (and "img/abc" too).
		String name = url.substring(url.lastIndexOf("/") + 1).replaceFirst("\\.[^.]*$", "");
		resID = mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
		if (resID == 0) {
			try {
				// The URL tag lets the callback find the view that still wants this image.
				iv.setTag(url);
				Drawable cachedImage = MultiDownloadService.getImageLoader().loadDrawable(iv, url, new ImageLoader.ImageCallback() {
					@Override
					public void iamgeLoaded(ImageView imageView, Drawable imageDrawable, String imageString) {

						// Looked up by tag inside this layout, so the drawable lands only on a
						// view still tagged with this URL.
						ImageView imageViewByTag = (ImageView) view.findViewWithTag(imageString);

						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setBackgroundDrawable(imageDrawable);
						}
					}
				});
				// A non-null result is an already cached image, applied at once without waiting
				// for the callback.
				if (cachedImage != null)
					iv.setBackgroundDrawable(cachedImage);
			} catch (Exception e) {
				// Failures are only printed, and the view keeps its current background.
				e.printStackTrace();
			}
		} else
			iv.setBackgroundResource(resID);
	}

}
