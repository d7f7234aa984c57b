/*
 * Feeds a ListView with one row per game entry, showing icon, name, size, type, download count,
 * version, badge icons and a download button whose state follows the download service. getView
 * recycles rows through a holder kept in the view's tag, swaps in the copy of the entry held by
 * MainActivity.tau when it has the same id, then looks up the download record keyed by "<id>.apk"
 * to choose the button state and label. Each row gets a new DownloadBtnOnClickListener that
 * carries the entry and that record, so a click acts on what was seen at bind time. Icons load
 * asynchronously and are matched back to rows by their URL tag.
 */
package com.melvetro.gc.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetro.gc.MainActivity;
import com.melvetro.gc.download.DownLoadBtnForList;
import com.melvetro.gc.download.MultiDownLoadDBHelper;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.ImageLoader;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.ProgressBarPro;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Application;

import java.util.List;

public class GameListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * May be null; getCount then reports an empty list, but getItem and getView assume it is set.
	 */
	private List<Application> mainlist;
	/**
	 * Used by the icon callback to find the row's ImageView by tag, so it must be the ListView
	 * this adapter is attached to.
	 */
	public ListView lv;
	private ProgressBarPro pbp = null;

	public GameListViewAdapter(Context context, ListView lv,
			List<Application> mainlist) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.mainlist = mainlist;
		this.lv = lv;

		pbp = new ProgressBarPro(context);
	}

	@Override
	public int getCount() {
		return (mainlist != null ? mainlist.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return mainlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay with an entry when the list changes.
		return position;
	}

	/**
	 * Only swaps the reference; the ListView shows the new data only after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setDataList(List<Application> mainlist) {
		this.mainlist = mainlist;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		gameListViewHolder holder = null;

		// Child views are looked up once per inflated row and cached in the holder. A recycled row
		// keeps whatever the previous entry set, so every branch below must set each view's
		// visibility, text and listener again.
		if (convertView == null) {
			holder = new gameListViewHolder();
			convertView = mInflater.inflate(MyApplication.getNewId("layout",
					"wf_rank_list_view_layout"), null);
			holder.itemImage = (ImageView) convertView
					.findViewById(MyApplication.getNewId("id", "wf_item_img"));

			holder.imageView1 = (ImageView) convertView
					.findViewById(MyApplication.getNewId("id", "imageView1"));

			holder.itemTitle = (TextView) convertView.findViewById(MyApplication
					.getNewId("id", "wf_item_title"));

			holder.itemdowntimes = (TextView) convertView
					.findViewById(MyApplication
							.getNewId("id", "wf_downtimes"));

			holder.itemSize = (TextView) convertView.findViewById(MyApplication
					.getNewId("id", "wf_item_size"));

			holder.itemVersion = (TextView) convertView
					.findViewById(MyApplication.getNewId("id",
							"wf_item_version"));
			holder.itemStates = (TextView) convertView
					.findViewById(MyApplication.getNewId("id",
							"wf_item_btnstates"));

			holder.itemButton = (DownLoadBtnForList) convertView
					.findViewById(MyApplication.getNewId("id",
							"wf_item_download_btn"));
			holder.itemType = (TextView) convertView.findViewById(MyApplication
					.getNewId("id", "wf_type"));
			holder.itemGl = (ImageView) convertView
					.findViewById(R.id.wf_item_ivgl);
			holder.itemCd = (ImageView) convertView
					.findViewById(R.id.wf_item_ivcd);
			holder.itemPc = (ImageView) convertView
					.findViewById(R.id.wf_item_ivpc);
			holder.itemRw = (ImageView) convertView
					.findViewById(R.id.wf_item_ivrw);

			convertView.setTag(holder);
		} else {
			holder = (gameListViewHolder) convertView.getTag();
		}

		Application ap = mainlist.get(position);

		// If tau has an entry with the same id, its copy is shown instead of the list's copy; any
		// exception leaves the list's entry in place.
		try {
			if (MainActivity.tau != null) {
				if (MainActivity.tau.isExist(ap.getId())) {
					ap = MainActivity.tau.getApplication(ap.getId());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A missing entry keeps the row view: the list cannot lay out a null one.
		if (ap == null) {
			return convertView;
		}

		// Reset before the switch because only case 5 shows itemRw; without it a recycled row
		// would keep the badge from an earlier entry.
		holder.itemRw.setVisibility(View.GONE);
		if (ap.getLeftUpIcon() != null) {

			switch (ap.getLeftUpIcon()) {
			case 1:
				holder.imageView1.setVisibility(View.VISIBLE);
				holder.imageView1.setImageResource(R.drawable.wf_gametype1);
				break;
			case 2:
				holder.imageView1.setVisibility(View.VISIBLE);
				holder.imageView1.setImageResource(R.drawable.wf_gametype2);
				break;
			case 3:
				holder.imageView1.setVisibility(View.VISIBLE);
				holder.imageView1.setImageResource(R.drawable.wf_gametype3);
				break;
			case 4:
				holder.imageView1.setVisibility(View.VISIBLE);
				holder.imageView1.setImageResource(R.drawable.wf_gametype4);
				break;
			case 5:// 5-rw
				holder.imageView1.setVisibility(View.GONE);
				holder.itemRw.setVisibility(View.VISIBLE);
				break;
			default://其他类型
				holder.imageView1.setVisibility(View.GONE);
			}
		} else {
			holder.imageView1.setVisibility(View.GONE);
		}

		// For id 42 this builds "42.apk"; the same name keys the download service, tags the button
		// and is rebuilt the same way in onClick.
		StringBuffer sb = new StringBuffer();
		sb.append("" + ap.getId());
		sb.append(".apk");
		String apkname = sb.toString();
		holder.itemButton.setTag(apkname);

		// A null result means no download record, which leads to the installed check on the
		// entry's own package name.
		MultiDownLoadDBHelper.Info in = MultiDownloadService.getDownloadInfoByName(apkname);
		if (in != null) {
			String pkname = in.pkname;
			switch (in.state) {

			// States 1 and 2 render as downloading with the stored progress; clicking stops the
			// download.
			case 1:
			case 2:
				holder.itemButton.setDownLoadState(1);
				holder.itemButton.setDownLoadPro(in.progress);
				holder.itemStates.setText(MyApplication.getNewId("string",
						"wf_downing"));
				DownloadBtnOnClickListener listenter = new DownloadBtnOnClickListener(
						ap, in);
				holder.itemButton.getDownLoadBtn().setOnClickListener(listenter);
				holder.itemStates.setOnClickListener(listenter);
				break;
			// State 3 shows the resume label with the stored progress; clicking restarts the
			// download with the last flag false.
			case 3:
				holder.itemButton.setDownLoadState(3);
				holder.itemButton.setDownLoadPro(in.progress);
				holder.itemStates.setText(MyApplication.getNewId("string",
						"wf_detail_resume"));
				DownloadBtnOnClickListener listenter1 = new DownloadBtnOnClickListener(
						ap, in);
				holder.itemButton.getDownLoadBtn().setOnClickListener(
						listenter1);
				holder.itemStates.setOnClickListener(listenter1);
				break;

			// The installed check uses the record's pkname, not the entry's package name.
			// Installed gives button state 5 with the wf_down_install label, otherwise state 4
			// with wf_down_done; both pass 101 as progress.
			case 4:
				boolean judeginstall = MyApplication.judgeInstalled(pkname,
						context);
				if (judeginstall) {
					holder.itemButton.setDownLoadState(5);
					holder.itemButton.setDownLoadPro(101);
					holder.itemStates.setText(MyApplication.getNewId("string",
							"wf_down_install"));
				} else {
					holder.itemButton.setDownLoadState(4);
					holder.itemButton.setDownLoadPro(101);
					holder.itemStates.setText(MyApplication.getNewId("string",
							"wf_down_done"));
				}
				DownloadBtnOnClickListener listenter2 = new DownloadBtnOnClickListener(
						ap, in);
				holder.itemButton.getDownLoadBtn().setOnClickListener(
						listenter2);
				holder.itemStates.setOnClickListener(listenter2);
				break;
			// Any other state, including 5, renders like an entry that was never downloaded;
			// clicking in state 5 restarts with the flag true, while other unknown codes do
			// nothing in onClick.
			default:
				holder.itemButton.setDownLoadState(0);
				holder.itemButton.setDownLoadPro(-1);
				holder.itemStates.setText(MyApplication.getNewId("string",
						"wf_down_free"));
				DownloadBtnOnClickListener listenter3 = new DownloadBtnOnClickListener(
						ap, in);
				holder.itemButton.getDownLoadBtn().setOnClickListener(
						listenter3);
				holder.itemStates.setOnClickListener(listenter3);
				break;

			}

		} else {
			// With no record, an installed package renders the same as an installed state 4, and a
			// click launches it; otherwise the row shows the free label and a click starts a new
			// download.
			boolean judeginstall = MyApplication.judgeInstalled(
					ap.getPackageName(), context);
			if (judeginstall) {
				holder.itemButton.setDownLoadState(5);
				holder.itemButton.setDownLoadPro(101);
				holder.itemStates.setText(MyApplication.getNewId("string",
						"wf_down_install"));
				DownloadBtnOnClickListener listenter = new DownloadBtnOnClickListener(
						ap, in);
				holder.itemButton.getDownLoadBtn().setOnClickListener(listenter);
				holder.itemStates.setOnClickListener(listenter);
			} else {
				holder.itemButton.setDownLoadState(0);
				holder.itemButton.setDownLoadPro(-1);
				holder.itemStates.setText(MyApplication.getNewId("string",
						"wf_down_free"));
				DownloadBtnOnClickListener listenter = new DownloadBtnOnClickListener(
						ap, in);
				holder.itemButton.getDownLoadBtn().setOnClickListener(listenter);
				holder.itemStates.setOnClickListener(listenter);
			}
		}

		holder.itemTitle.setText(ap.getAppName());
		holder.itemTitle.setSelected(true);
		// A size of 12.5 shows as "12.5 M".
		holder.itemSize.setText(ap.getSize() + " M");

		// A null type name falls back to the "other" string; the type label resource is then
		// prefixed to it.
		String t = ap.getAppTypeName();
		if (t == null) {
			t = context.getResources().getString(
					MyApplication.getNewId("string", "wf_detail_type_other"));
		}
		holder.itemType.setText(""
				+ context.getResources().getString(
						MyApplication.getNewId("string", "wf_detail_type")) + t);
		holder.itemdowntimes
				.setText(MyApplication.setExtendNum(ap.getDownloadNum()) + ""
						+ context.getResources().getString(
								MyApplication.getNewId("string", "wf_ci")));
		// A null version is shown as "1.0".
		String v = ap.getVersion();
		if (v == null) {
			v = "1.0";
		}
		holder.itemVersion.setText(""
				+ context.getResources().getString(
						MyApplication.getNewId("string", "wf_detail_version"))
				+ v);

		// The same base plus icon path is rebuilt in onClick and passed to the service as the icon
		// URL. The tag set next is what the callback searches for.
		String im = "http://203.0.113.42/weifeng/" + ap.getIcon();
		holder.itemImage.setTag(im);
		Drawable imgCache = MultiDownloadService.getImageLoader()
				.loadDrawable(holder.itemImage, im, new ImageLoader.ImageCallback() {
					@Override
					public void iamgeLoaded(ImageView imageView,
							Drawable imageDrawable, String imageString) {
						// The row is looked up by URL tag instead of using the imageView argument,
						// because the row may have been recycled for another entry while loading;
						// if no attached view carries that tag, the drawable is dropped.
						ImageView imageViewByTag = (ImageView) lv
								.findViewWithTag(imageString);
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});

		// A cached drawable is shown at once; otherwise the placeholder stays until the callback
		// delivers the image.
		if (imgCache != null) {
			holder.itemImage.setImageDrawable(imgCache);
		} else {
			holder.itemImage.setImageResource(MyApplication.getNewId(
					"drawable", "wf_by_bd"));
		}

		// Each badge is shown only when its field on the entry is non-null.
		if (ap.getArchive() != null) {
			holder.itemCd.setVisibility(View.VISIBLE);
		} else {
			holder.itemCd.setVisibility(View.GONE);
		}
		if (ap.getStrategy() != null) {
			holder.itemGl.setVisibility(View.VISIBLE);
		} else {

			holder.itemGl.setVisibility(View.GONE);
		}
		if (ap.getEvaluation() != null) {

			holder.itemPc.setVisibility(View.VISIBLE);
		} else {

			holder.itemPc.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds the entry and the download record captured when the row was bound; a click acts on
	 * that record's state, not on any state reached after binding.
	 */
	class DownloadBtnOnClickListener implements View.OnClickListener {
		private Application mAp = null;
		private MultiDownLoadDBHelper.Info mInfo;

		public DownloadBtnOnClickListener(Application ap,
				MultiDownLoadDBHelper.Info infor) {
			mAp = ap;
			mInfo = infor;
		}

		@Override
		public void onClick(View v) {
			// Registers the entry with tau before acting, so the next getView for this id uses
			// tau's copy; failures are printed and ignored.
			try {
				if (MainActivity.tau != null) {
					MainActivity.tau.addApplication(mAp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Every action needs mounted external storage; otherwise only a toast is shown.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				StringBuffer sb = new StringBuffer();
				sb.append("" + mAp.getId());
				sb.append(".apk");
				String apkname = sb.toString();
				String iconUrl = "http://203.0.113.42/weifeng/" + mAp.getIcon();
				if (mInfo != null) {
					switch (mInfo.state) {
					case 1://初始化
					case 2://下载中
						MultiDownloadService.stopDownload(mInfo.name);
						break;
					case 3://停止中
						MultiDownloadService.startDownload(mAp.getId(),
								mInfo.name, mInfo.url, mInfo.appname,
								mInfo.appicon, mInfo.appsize, mInfo.pkname,
								false);
						break;
					case 4://完成时
						boolean judgeInstalled = MyApplication.judgeInstalled(
								mInfo.pkname, context);
						if (judgeInstalled) {
							// An installed package is launched; otherwise installation starts from
							// the file named by mInfo.name.
							MyApplication.lauchGame(mInfo.pkname, context);
						} else {
							MyApplication.startInstall(mInfo.name, context);
						}
						break;
					case 5://重新下载
						MultiDownloadService.startDownload(mAp.getId(),
								mInfo.name, mInfo.url, mInfo.appname,
								mInfo.appicon, mInfo.appsize, mInfo.pkname,
								true);
						break;
					}
				} else {
					// With no record, the entry's own package name decides between launching and a
					// fresh download built from the entry's id, URL, name, icon, size and package.
					boolean judgeInstalled = MyApplication.judgeInstalled(
							mAp.getPackageName(), context);
					if (judgeInstalled) {
						MyApplication.lauchGame(mAp.getPackageName(), context);
					} else {
						MultiDownloadService.startDownload(mAp.getId(),
								apkname, mAp.getDownloadUrl(), mAp.getAppName(),
								iconUrl, mAp.getSize(), mAp.getPackageName(),
								true);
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
	 * Caches a row's child views so getView skips findViewById on recycled rows; stored in the row
	 * view's tag.
	 */
	public final class gameListViewHolder {
		public ImageView itemImage;
		public ImageView itemCd;
		public ImageView itemGl;
		public ImageView itemPc;
		public ImageView itemRw;

		public ImageView imageView1;
		public TextView itemTitle;
		public TextView itemdowntimes;
		public TextView itemSize;
		public TextView itemVersion;
		public TextView itemType;
		public DownLoadBtnForList itemButton;
		public TextView itemStates;
	}

}
