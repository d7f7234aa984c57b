/*
 * Shows a grid of up to GAME_COUNT "guess you like" games fetched on a worker thread, and reloads
 * them when the refresh image is tapped. The thread stores the list in alGyl and always posts to
 * handler. The handler sets a new adapter only when the list is non-empty, so a failed or empty
 * load leaves the previous grid. The adapter shows icons in four random cells and names on random
 * colours elsewhere. Tapping a cell opens the detail screen of that entry's recommended app.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.GameDetail;
import com.melvetro.gc.utils.ImageLoader;
import com.melvetro.gc.utils.MyApplication;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.bean.v1_9_3.GuessYouLike;
import com.privaria.easyplay.service.EasyPlayService;

import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class GuesslikeTab1Activity extends Activity {

	private Context mContext;
	private GridView gvGame;
	private SearchGameAdapter adapter;
	private ImageView mImage = null;
	/**
	 * Written by the worker thread, then read on the UI thread by the handler, the adapter and the
	 * click listener.
	 */
	List<GuessYouLike> alGyl = null;

	private static final int GAME_COUNT = 16;

	String TAG = "Guessliketab1Activity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(MyApplication.getNewId("layout", "wf_guess_tab1"));
		
		mContext = this;

		mImage = (ImageView) findViewById(MyApplication.getNewId("id", "wf_refresh_bt"));
		mImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startLoadThread();
			}
		});

		gvGame = (GridView) findViewById(R.id.wf_gv_search);
		gvGame.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setOnClickHandler(alGyl.get(position));
			}
		});
		startLoadThread();
	}

	private void startLoadThread() {
		Thread thread = new Thread() {
			public void run() {
				try {
					EasyPlayService easyplaySvr = EasyPlayService
							.getEasyPlayService(MyApplication.CHANNEL_ID);
					// On an exception alGyl keeps its previous value.
					alGyl = easyplaySvr.getGuessYouLikeRandomList(GAME_COUNT);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posted on success and failure alike; generateGuessRandom decides whether to
				// redraw.
				handler.sendEmptyMessage(0);
			}
		};
		thread.start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			generateGuessRandom();
		}
	};

	/**
	 * Each load gets a new adapter, which also draws new icon positions.
	 */
	private void generateGuessRandom() {
		if (alGyl != null && alGyl.size() > 0) {
			adapter = new SearchGameAdapter(mContext);
			gvGame.setAdapter(adapter);
		}
	}

	protected void setOnClickHandler(GuessYouLike gy) {
		Application app = gy.getRecApp();
		GameDetail gd = new GameDetail(this);
		gd.goGameDetailto(app);

	}

	public class SearchGameAdapter extends BaseAdapter {
		private HashSet set;
		private LayoutInflater mInflater;
		private int[] colors = { R.color.wf_searchbgcolor1,
				R.color.wf_searchbgcolor2, R.color.wf_searchbgcolor3,
				R.color.wf_searchbgcolor4, R.color.wf_searchbgcolor5,
				R.color.wf_searchbgcolor6 };

		public SearchGameAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			set = new HashSet();
			// 随机产生随机数去给set：四个不重复的位置显示图标
			Random random = new Random();
			int i = 0;

			set.clear();
			// Loops until four distinct values are held; repeats are dropped by the set. Values
			// run from 0 to GAME_COUNT-1, so only those below the list's size match a cell.
			while (set.size() < 4) {
				i = random.nextInt(GAME_COUNT);

				set.add(i);
			}
		}

		public int getCount() {
			return alGyl.size();
		}

		public Object getItem(int position) {

			return alGyl.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			searchGameHolder holder = null;
			if (convertView == null) {
				holder = new searchGameHolder();
				convertView = mInflater.inflate(R.layout.wf_guess_tab1_item,
						null);
				holder.itemIcon = (ImageView) convertView
						.findViewById(R.id.wf_img_game);
				holder.itemName = (TextView) convertView
						.findViewById(R.id.wf_tv_game);
				holder.itemBg = (TextView) convertView
						.findViewById(R.id.wf_tv_bg);
				convertView.setTag(holder);
			} else {
				holder = (searchGameHolder) convertView.getTag();
			}
			// 设置gridview的背景
			Random random = new Random();
			holder.itemBg.setBackgroundColor(getResources().getColor(
					colors[random.nextInt(colors.length)]));

			holder.itemName.setText(alGyl.get(position).getRecApp()
					.getAppName());

			if (set.contains(position)) {
				final String im = alGyl.get(position).getRecApp().getIcon();
				// Tagging by URL lets the callback find the view still showing this icon. A
				// recycled view now tagged with another URL is not found, so it is not
				// overwritten.
				holder.itemIcon.setTag(im);
				Drawable imgCache = MultiDownloadService.getImageLoader()
						.loadDrawable(holder.itemIcon, im, new ImageLoader.ImageCallback() {
							public void iamgeLoaded(ImageView iv,
									Drawable imageDrawable, String imageUrl) {
								ImageView imageViewByTag = (ImageView) gvGame
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									if (imageDrawable != null) {
										imageViewByTag
												.setBackgroundDrawable(imageDrawable);
									}
								}
							}
						});
				// A cached icon is shown at once and the name cleared. An icon that arrives later
				// through the callback leaves the name showing.
				if (imgCache != null) {
					holder.itemIcon.setBackgroundDrawable(imgCache);

					holder.itemName.setText("");
				}
			} else {
				// Clears the background because a recycled view may still carry an icon from an
				// earlier cell.
				holder.itemIcon.setBackgroundResource(0);
			}

			return convertView;
		}
	}

	public final class searchGameHolder {
		public ImageView itemIcon;
		public TextView itemName;
		public TextView itemBg;
	}

}
