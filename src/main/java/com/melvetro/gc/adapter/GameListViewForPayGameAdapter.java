/*
 * Binds a list of paid Application entries to list rows that show an icon, name, size, type,
 * download count and price, plus a download button whose look and click action follow the row's
 * download record. For each row, getView looks up a record named "<id>.apk" through
 * MultiDownloadService. It picks the button state and label from that record's state, then
 * attaches a DownloadBtnOnClickListener that holds the same Application and record. On click, the
 * listener stops, resumes, restarts, installs or launches the download. With no record, it instead
 * downloads a bought game, opens BuyGameDialog, or opens LoginActivity. Ownership is read from the
 * "buylist" preference, and a purchase reported to the handler refreshes the list.
 */
package com.melvetro.gc.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetro.gc.activity.LoginActivity;
import com.melvetro.gc.download.DownLoadBtnForList;
import com.melvetro.gc.download.MultiDownLoadDBHelper;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.pay.BuyGameDialog;
import com.melvetro.gc.utils.GameInfor;
import com.melvetro.gc.utils.ImageLoader;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.ProgressBarPro;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.bean.v1_9_3.UserBuyItem;

import java.lang.reflect.Type;
import java.util.List;

public class GameListViewForPayGameAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Backing rows; may be null, in which case getCount reports 0.
	 */
	private List<Application> mainlist;
	private ProgressBarPro pbp;
	/**
	 * The hosting list, searched by tag when an icon finishes loading, so the image reaches only
	 * the row still showing that URL.
	 */
	private ListView lv;

	public GameListViewForPayGameAdapter(Context context, ListView lv,
			List<Application> mainlist) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.mainlist = mainlist;
		this.lv = lv;
		pbp = new ProgressBarPro(context);
	}

	@Override
	public int getCount() {
		return mainlist != null ? mainlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mainlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps the list without calling notifyDataSetChanged, so the caller must notify for the rows
	 * to redraw.
	 */
	public void setDataList(List<Application> mainlist) {
		this.mainlist = mainlist;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		gameListViewHolder holder;
		// The findViewById lookups run only when a row is first inflated; recycled rows get their
		// views back from the holder in the tag.
		if (convertView == null) {
			holder = new gameListViewHolder();
			convertView = mInflater.inflate(MyApplication.getNewId("layout",
					"wf_rank_list_view_layout1"), null);

			holder.itemImage = (ImageView) convertView
					.findViewById(MyApplication.getNewId("id", "wf_item_img"));

			holder.itemTitle = (TextView) convertView
					.findViewById(MyApplication.getNewId("id", "wf_item_title"));

			holder.itemdowntimes = (TextView) convertView
					.findViewById(MyApplication.getNewId("id", "wf_downtimes"));
			holder.itemSize = (TextView) convertView
					.findViewById(MyApplication.getNewId("id", "wf_item_size"));

			holder.itemoldprice = (TextView) convertView
					.findViewById(MyApplication.getNewId("id",
							"wf_detail_oldprice"));
			holder.itemnewprice = (TextView) convertView
					.findViewById(MyApplication.getNewId("id",
							"wf_detail_newprice"));
			holder.itemline = (ImageView) convertView
					.findViewById(MyApplication.getNewId("id", "wf_line"));
			holder.itemStates = (TextView) convertView
					.findViewById(MyApplication.getNewId("id",
							"wf_item_btnstates"));
			holder.itemButton = (DownLoadBtnForList) convertView
					.findViewById(MyApplication.getNewId("id",
							"wf_item_download_btn"));
			holder.itemType = (TextView) convertView
					.findViewById(MyApplication.getNewId("id", "wf_type"));
			convertView.setTag(holder);
		} else {
			holder = (gameListViewHolder) convertView.getTag();
		}

		Application ap = mainlist.get(position);
		if (null == ap) {
			convertView = null;
		} else {
			/*
			 * 获取下载的信息,如下载进度等,返回null表示没有下载记录
			 */
			StringBuffer sb = new StringBuffer();
			// For an app with id 42 this builds "42.apk", the same name the listener passes when
			// it starts a download, so the record is found once a download has begun.
			sb.append(ap.getId() + "");
			sb.append(".apk");
			MultiDownLoadDBHelper.Info in = MultiDownloadService
					.getDownloadInfoByName(sb.toString());

			if (null != in) {
				int state = in.state;
				switch (state) {
				// State 1 falls through to 2, so both show the downloading look with the stored
				// progress.
				case 1:

				case 2:

					// 显示正在下载
					holder.itemButton
							.setDownLoadState(1);
					holder.itemButton.setDownLoadPro(in.progress);
					holder.itemStates
							.setText(MyApplication.getNewId("string",
									"wf_downing"));

					// 设置按钮监听
					DownloadBtnOnClickListener listenter = new DownloadBtnOnClickListener(
							ap, in);
					holder.itemButton.getDownLoadBtn().setOnClickListener(
							listenter);
					holder.itemStates.setOnClickListener(listenter);
					break;

				case 3:

					// 显示暂停状态
					holder.itemButton
							.setDownLoadState(3);
					holder.itemButton.setDownLoadPro(in.progress);
					holder.itemStates.setText(MyApplication.getNewId("string",
							"wf_detail_resume"));

					// 设置按钮监听
					DownloadBtnOnClickListener listenter1 = new DownloadBtnOnClickListener(
							ap, in);
					holder.itemButton.getDownLoadBtn().setOnClickListener(
							listenter1);
					holder.itemStates.setOnClickListener(listenter1);
					break;

				case 4:
					// A finished download is checked against installed packages: if installed the
					// button gets state 5 and the install label, otherwise state 4 and the done
					// label, with progress 101 in both branches.
					if (judgeInstalled(in.pkname)) {
						holder.itemButton
								.setDownLoadState(5);
						holder.itemButton.setDownLoadPro(101);
						holder.itemStates.setText(MyApplication.getNewId(
								"string", "wf_down_install"));
					} else {
						holder.itemButton
								.setDownLoadState(4);
						holder.itemButton.setDownLoadPro(101);
						holder.itemStates.setText(MyApplication.getNewId(
								"string", "wf_down_done"));
					}
					// 设置按钮监听
					DownloadBtnOnClickListener listenter2 = new DownloadBtnOnClickListener(
							ap, in);
					holder.itemButton.getDownLoadBtn().setOnClickListener(
							listenter2);
					holder.itemStates.setOnClickListener(listenter2);
					break;

				// Any other state is drawn like a row with no record, labelled bought or buy from
				// the purchase list.
				default:
					// 显示未下载状态
					holder.itemButton
							.setDownLoadState(0);
					if (isDownLoaded(ap.getId())) {
						holder.itemStates.setText(MyApplication.getNewId(
								"string", "wf_bought"));
					} else {
						holder.itemStates.setText(MyApplication.getNewId(
								"string", "wf_buy"));
					}
					// 设置按钮监听
					DownloadBtnOnClickListener listenter3 = new DownloadBtnOnClickListener(
							ap, in);
					holder.itemButton.getDownLoadBtn().setOnClickListener(
							listenter3);
					holder.itemStates.setOnClickListener(listenter3);
					break;
				}
			} else {
				// 显示未下载状态
				holder.itemButton.setDownLoadState(0);
				if (isDownLoaded(ap.getId())) {
					holder.itemStates.setText(MyApplication.getNewId("string",
							"wf_bought"));
				} else {
					holder.itemStates.setText(MyApplication.getNewId("string",
							"wf_buy"));
				}
				// 设置按钮监听
				DownloadBtnOnClickListener listenter = new DownloadBtnOnClickListener(
						ap, in);
				holder.itemButton.getDownLoadBtn().setOnClickListener(
						listenter);
				holder.itemStates.setOnClickListener(listenter);
			}

			holder.itemTitle.setText(ap.getAppName());
			// Selection is what lets a TextView with marquee ellipsizing scroll; whether it does
			// depends on the layout.
			holder.itemTitle.setSelected(true);
			holder.itemSize.setText(ap.getSize() + " M");
			holder.itemType.setText(context.getResources().getString(
					MyApplication.getNewId("string", "wf_type"))
					+ ap.getAppTypeName());
			float oldprice = ap.getPrice();
			float newprice = ap.getPriceAfterDiscount();
			// Prices are compared exactly as floats; e.g. 10.0 discounted to 8.0 shows the new
			// price 8.0, the old price 10.0 and the line, while equal prices show one price and
			// hide the other two, which must be reset because recycled rows may have shown them.
			if (oldprice != newprice) {
				holder.itemnewprice.setText(context.getResources().getString(
						MyApplication.getNewId("string", "wf_newprice"))
						+ newprice);
				holder.itemoldprice.setText(context.getResources().getString(
						MyApplication.getNewId("string", "wf_oldprice"))
						+ oldprice);
				holder.itemoldprice.setVisibility(View.VISIBLE);
				holder.itemline.setVisibility(View.VISIBLE);
			} else {
				holder.itemnewprice.setText(context.getResources().getString(
						MyApplication.getNewId("string", "wf_price")) + newprice);
				holder.itemoldprice.setVisibility(View.GONE);
				holder.itemline.setVisibility(View.GONE);
			}
			holder.itemdowntimes.setText(MyApplication.setExtendNum(ap
					.getDownloadNum())
					+ context.getResources().getString(
							MyApplication.getNewId("string", "wf_ci")));
			// The URL doubles as the image view's tag, which the load callback uses to find the
			// right row.
			String im = "http://203.0.113.10/resources/" + ap.getIcon();
			holder.itemImage.setTag(im);

			// A non-null return is shown at once; otherwise the placeholder stays until the
			// callback delivers the image.
			Drawable imgCache = MultiDownloadService.getImageLoader()
					.loadDrawable(holder.itemImage, im,
							new ImageLoader.ImageCallback() {
								public void iamgeLoaded(ImageView imageView,
										Drawable imageDrawable, String imageString) {
									// The view is found by tag rather than through the passed
									// ImageView because the row may have been recycled for another
									// app by then; with no match the drawable is dropped.
									ImageView imageViewByTag = (ImageView) lv
											.findViewWithTag(imageString);
									if (imageViewByTag != null
											&& imageDrawable != null) {
										imageViewByTag
												.setImageDrawable(imageDrawable);
									}
								}
							});

			if (imgCache != null) {
				holder.itemImage.setImageDrawable(imgCache);
			} else {
				holder.itemImage.setImageResource(MyApplication.getNewId(
						"drawable", "wf_by_bd"));
			}
		}
		return convertView;
	}

	/**
	 * Handed to BuyGameDialog; created with no looper, so it runs on the thread that constructs
	 * the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1100:
				// Rebinding reruns getView, which rereads the purchase list, so the bought row now
				// shows the bought label.
				GameListViewForPayGameAdapter.this.notifyDataSetChanged();
				Toast.makeText(
						context,
						context.getResources().getString(
								MyApplication
										.getNewId("string", "wf_buysuccess")),
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Returns true only when PackageManager has info for the package; NameNotFoundException means
	 * not installed and is logged, leaving false.
	 */
	private boolean judgeInstalled(String packagename) {
		boolean flag = false;
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo != null) {
			flag = true;
		}
		return flag;
	}

	public final class gameListViewHolder {
		public ImageView itemImage;
		public TextView itemType;
		public TextView itemTitle;
		public TextView itemSize;
		public TextView itemoldprice;
		public TextView itemnewprice;
		public ImageView itemline;
		public TextView itemdowntimes;
		public TextView itemStates;
		public DownLoadBtnForList itemButton;
	}

	/***
	 * 下载按钮监听 主要用于监听下载按钮、下载文字的点击
	 */
	class DownloadBtnOnClickListener implements View.OnClickListener {
		private Application mAp;
		private MultiDownLoadDBHelper.Info mInfo;

		public DownloadBtnOnClickListener(Application ap, MultiDownLoadDBHelper.Info infor) {
			mAp = ap;
			mInfo = infor;
		}

		@Override
		public void onClick(View v) {
			// Every action needs mounted external storage; otherwise a long toast is shown and
			// nothing else happens.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				StringBuffer sb = new StringBuffer();
				sb.append(mAp.getId() + "");
				sb.append(".apk");
				String apkname = sb.toString();
				String iconUrl = "http://203.0.113.10/resources/" + mAp.getIcon();
				if (null != mInfo) {
					int state = mInfo.state;
					switch (state) {
					case 1:
					// Downloading states stop the transfer identified by the record's file name.
					case 2:
						// 停止下载
						MultiDownloadService.stopDownload(mInfo.name);
						break;
					case 4:
						if (MyApplication.judgeInstalled(mInfo.pkname, context)) {
							// 启动
							MyApplication.lauchGame(mInfo.pkname, context);
						} else {
							// 安装
							MyApplication.startInstall(mInfo.name, context);
						}

						break;

					// Paused downloads resume with the record's own details and a false last
					// argument, where state 5 below passes true.
					case 3:

						// 恢复下载
						MultiDownloadService.startDownload(mAp.getId(), mInfo.name,
								mInfo.url, mInfo.appname, mInfo.appicon,
								mInfo.appsize, mInfo.pkname, false);
						break;
					case 5:
						// 重新开始下载
						MultiDownloadService.startDownload(mAp.getId(), mInfo.name,
								mInfo.url, mInfo.appname, mInfo.appicon,
								mInfo.appsize, mInfo.pkname, true);

						break;
					default:
						break;
					}
				} else {
					// 没有下载记录：已购买则直接下载，未购买弹出购买框，未登录则去登录
					if (isOnline()) {
						if (isDownLoaded(mAp.getId())) {// 判断是否已购买
							// Starts with the name "<id>.apk", matching the key getView uses, so
							// the next bind shows this download's progress.
							MultiDownloadService.startDownload(mAp.getId(), apkname,
									mAp.getDownloadUrl(), mAp.getAppName(),
									iconUrl, mAp.getSize(), mAp.getPackageName(),
									true);
						} else {
							// 弹出购买对话框
							BuyGameDialog bgd = new BuyGameDialog(context);
							GameInfor game = new GameInfor();
							// Takes the last path segment of the download URL, e.g.
							// ".../files/game.apk" gives "game.apk"; with no slash, lastIndexOf
							// gives -1 and the whole URL is used.
							String apk_name = mAp.getDownloadUrl().substring(
									mAp.getDownloadUrl().lastIndexOf("/") + 1,
									mAp.getDownloadUrl().length());
							game.SetPackageSize(mAp.getSize());
							game.SetDownUri(mAp.getDownloadUrl());
							game.SetGameAPKname(apk_name);
							// The dialog is given the discounted price, the same value the row
							// shows as the new price.
							game.setRmb(mAp.getPriceAfterDiscount());
							game.SetGameName(mAp.getAppName());
							game.SetPackageName(mAp.getPackageName());
							game.SetGameID(mAp.getId());
							bgd.create(game);
							// The handler must be set so a completed purchase reaches the refresh
							// and toast above.
							bgd.setHandler(handler);
							bgd.show();
						}
					} else {// 启动登陆界面
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						context.startActivity(intent);
					}
				}
			} else {
				Toast.makeText(
						context,
						MyApplication.getNewId("string", "wf_no_sdcard"),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * check user online
	 * 
	 * @return
	 */
	boolean isOnline() {
		// The default of false treats a missing preference as logged out.
		return UserPreferenceUtil.getBooleanPref(context, "isonline", false);
	}

	/**
	 * check this game is in the bought list
	 */
	boolean isDownLoaded(int appid) {
		// Called from getView for every row without an active download, so the stored JSON is
		// parsed on each such bind.
		try {
			String str = "";
			String str1;
			str1 = UserPreferenceUtil.getStringPref(context, "buylist", str);
			Gson gson = new Gson();
			Type type = new TypeToken<List<UserBuyItem>>() {
			}.getType();
			List<UserBuyItem> list;
			list = gson.fromJson(str1, type);
			if (null != list && list.size() > 0) {
				for (UserBuyItem ubi : list) {
					// The Integer from valueOf is unboxed for == against the int, so values are
					// compared, not references.
					if (Integer.valueOf(ubi.getAppId()) == appid) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
