/*
 * Binds download records to rows of a ListView, reading each row's live status from
 * MultiDownloadService by name and setting labels, progress bar and button state to match. Row
 * buttons route through DownloadBtnOnClickListener to pause, resume, start, install or launch.
 * Each row also has an expandable panel offering delete, delete-all and start-all; these call the
 * service and then post a bare message code to the supplied handler. changeImageVisable records
 * which row's panel was last toggled and how, and getView reapplies that when rows are rebound.
 */
package com.melvetro.gc.download;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetro.gc.utils.ImageLoader;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.widget.CustomDialog;

import java.util.List;

public class DownloadListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<MultiDownLoadDBHelper.Info> listData = null;
	private Context context = null;
	/**
	 * Position of the row whose panel was last toggled; the constructor's -1 matches no row, so
	 * every panel starts collapsed.
	 */
	private int mLastPosition;
	private View mLastView;
	/**
	 * Panel visibility last set by changeImageVisable, reapplied by getView only to the row at
	 * mLastPosition.
	 */
	private int mLastVisibility;
	/**
	 * Searched by tag in the image callback, so a late-loading icon lands only on a view still
	 * tagged with that URL.
	 */
	private ListView lv;
	/**
	 * Receives bare message codes: 0 after a single delete or an install start, 1 after
	 * delete-all, 2 after start-all.
	 */
	private Handler handler;
	
	public DownloadListAdapter(Context context, ListView lv, List<MultiDownLoadDBHelper.Info> listData, Handler handler) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.listData = listData;
		this.lv = lv;
		this.handler = handler;
		this.mLastPosition = -1;
	}
	
	public int getCount() {
		return listData.size();
	}
	
	public Object getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Stores the caller's list reference as is and triggers a rebind, so later changes made by the
	 * caller show up at the next rebind.
	 */
	public void setListData(List<MultiDownLoadDBHelper.Info> list){
		this.listData = list;
		this.notifyDataSetChanged();
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		downloadListHolder holder;
		// A null convertView means no recycled row: inflate the layout by resource name and cache
		// each child in a holder tag, so later binds skip findViewById.
		if(convertView == null){
			holder = new downloadListHolder();
			convertView = mInflater.inflate(MyApplication.getNewId("layout","wf_download_list_item"), null);
			holder.itemImage = (ImageView)convertView.findViewById(MyApplication.getNewId("id","wf_item_img"));
			holder.itemTitle = (TextView)convertView.findViewById(MyApplication.getNewId("id","wf_item_title"));
			holder.itemSize = (TextView)convertView.findViewById(MyApplication.getNewId("id","wf_item_size_info"));
			holder.itemDownloaded = (TextView)convertView.findViewById(MyApplication.getNewId("id","wf_item_downloaded"));
			holder.itemPercent = (TextView)convertView.findViewById(MyApplication.getNewId("id","wf_item_percent"));
			holder.itemState = (TextView)convertView.findViewById(MyApplication.getNewId("id","wf_item_state"));
			holder.itemDownloadBar = (ProgressBar)convertView.findViewById(MyApplication.getNewId("id","wf_downloadbar"));
			holder.itemButton = (DownLoadBtnForList)convertView.findViewById(MyApplication.getNewId("id","wf_item_btn"));
			holder.itemButtonRl = (RelativeLayout)convertView.findViewById(MyApplication.getNewId("id","wf_item_btnrl"));
			holder.itemRl = (RelativeLayout)convertView.findViewById(MyApplication.getNewId("id","wf_itemextend_rl"));
			holder.itemDeleteAllRl = (RelativeLayout)convertView.findViewById(MyApplication.getNewId("id","wf_itemextend_deleteallrl"));
			holder.itemDeleteRl = (RelativeLayout)convertView.findViewById(MyApplication.getNewId("id","wf_itemextend_deleterl"));
			holder.itemDownloadAllRl = (RelativeLayout)convertView.findViewById(MyApplication.getNewId("id","wf_itemextend_downloadallrl"));
			convertView.setTag(holder);
		}else{
			holder = (downloadListHolder)convertView.getTag();
		}
		
		// Recycled views may carry another row's panel state, so every bind resets it: only the
		// last toggled position keeps its recorded visibility, and all others are collapsed.
		if(mLastPosition == position){
			holder.itemRl.setVisibility(mLastVisibility);
		}else{
			holder.itemRl.setVisibility(View.GONE);
		}
		
		// Status comes from the service's record for this name rather than from the list entry, so
		// a rebind reflects the latest state; null means the service has no record.
		MultiDownLoadDBHelper.Info in = MultiDownloadService.getDownloadInfoByName(listData.get(position).name);
		// Only the in-progress branch hides these two actions.
		holder.itemDeleteAllRl.setVisibility(View.VISIBLE);
		holder.itemDownloadAllRl.setVisibility(View.VISIBLE);
		if(in != null){
			switch (in.state) {
			// in progress
			case 1:
			case 2:
				holder.itemDownloaded.setVisibility(View.INVISIBLE);
				holder.itemPercent.setVisibility(View.VISIBLE);
				holder.itemDownloadBar.setVisibility(View.VISIBLE);
				// For example, progress 42 sets the bar to 42 and the text to "42%", while the
				// button itself is given -1.
				holder.itemDownloadBar.setProgress(in.progress);
				holder.itemPercent.setText(in.progress + "%");
				holder.itemButton.setDownLoadState(1);
				holder.itemButton.setDownLoadPro(-1);
				DownloadBtnOnClickListener dboc = new DownloadBtnOnClickListener(in);
				holder.itemButtonRl.setOnClickListener(dboc);
				holder.itemButton.getDownLoadBtn().setOnClickListener(dboc);
				holder.itemState.setText(MyApplication.getNewId("string","wf_detail_pause"));
				// Size reads from the list entry with an "M" suffix, e.g. appsize 12.5 shows
				// "12.5M".
				holder.itemSize.setText(listData.get(position).appsize + "M");
				holder.itemDeleteAllRl.setVisibility(View.GONE);
				holder.itemDownloadAllRl.setVisibility(View.GONE);
				break;
			// paused
			case 3:
				holder.itemDownloaded.setVisibility(View.VISIBLE);
				holder.itemPercent.setVisibility(View.INVISIBLE);
				holder.itemDownloadBar.setVisibility(View.INVISIBLE);
				// The downloaded label is the resource string followed by the percent, e.g.
				// progress 60 appends "60%".
				holder.itemDownloaded.setText(context.getResources().getString(MyApplication.getNewId("string","wf_download_downloaded")) + in.progress + "%");
				holder.itemButton.setDownLoadState(3);
				holder.itemButton.setDownLoadPro(in.progress);
				DownloadBtnOnClickListener dboc2 = new DownloadBtnOnClickListener(in);
				holder.itemButtonRl.setOnClickListener(dboc2);
				holder.itemButton.getDownLoadBtn().setOnClickListener(dboc2);
				holder.itemState.setText(MyApplication.getNewId("string","wf_detail_resume"));
				holder.itemSize.setText(MyApplication.getNewId("string","wf_download_pause_note"));
				break;
			// finished
			case 4:
				holder.itemDownloaded.setVisibility(View.INVISIBLE);
				holder.itemPercent.setVisibility(View.INVISIBLE);
				holder.itemDownloadBar.setVisibility(View.INVISIBLE);
				// Finished rows split on whether the package is already installed, choosing launch
				// or install labels and button state.
				if(MyApplication.judgeInstalled(listData.get(position).pkname, context)){
					holder.itemButton.setDownLoadState(5);
					holder.itemButton.setDownLoadPro(101);
					holder.itemState.setText(MyApplication.getNewId("string","wf_detail_lunch"));
					holder.itemSize.setText(MyApplication.getNewId("string","wf_download_install_note"));
				}else{
					holder.itemButton.setDownLoadState(4);
					holder.itemButton.setDownLoadPro(101);
					holder.itemState.setText(MyApplication.getNewId("string","wf_detail_install"));
					holder.itemSize.setText(MyApplication.getNewId("string","wf_download_finish_note"));
				}
				DownloadBtnOnClickListener dboc3 = new DownloadBtnOnClickListener(in);
				holder.itemButtonRl.setOnClickListener(dboc3);
				holder.itemButton.getDownLoadBtn().setOnClickListener(dboc3);
				break;
			// Any other service state falls back to a start label with the same button state as
			// paused rows.
			default:
				holder.itemDownloaded.setVisibility(View.INVISIBLE);
				holder.itemPercent.setVisibility(View.INVISIBLE);
				holder.itemDownloadBar.setVisibility(View.INVISIBLE);
				holder.itemButton.setDownLoadState(3);
				holder.itemButton.setDownLoadPro(-1);
				holder.itemState.setText(MyApplication.getNewId("string","wf_detail_start"));
				DownloadBtnOnClickListener dboc4 = new DownloadBtnOnClickListener(in);
				holder.itemButtonRl.setOnClickListener(dboc4);
				holder.itemButton.getDownLoadBtn().setOnClickListener(dboc4);
				holder.itemSize.setText(MyApplication.getNewId("string","wf_download_delay_note"));
				break;
			}
		}else{
			holder.itemDownloaded.setVisibility(View.INVISIBLE);
			holder.itemPercent.setVisibility(View.INVISIBLE);
			holder.itemDownloadBar.setVisibility(View.INVISIBLE);
			holder.itemButton.setDownLoadState(1);
			holder.itemButton.setDownLoadPro(-1);
			holder.itemState.setText(MyApplication.getNewId("string","wf_detail_start"));
			// With no service record, the listener also keeps the list entry so a click can start
			// the download from its fields.
			DownloadBtnOnClickListener dboc5 = new DownloadBtnOnClickListener(in, listData.get(position));
			holder.itemButtonRl.setOnClickListener(dboc5);
			holder.itemButton.getDownLoadBtn().setOnClickListener(dboc5);
			holder.itemSize.setText(MyApplication.getNewId("string","wf_download_delay_note"));
		}
		holder.itemTitle.setText(listData.get(position).appname);
		holder.itemTitle.setSelected(true);
		
		// Delete, delete-all and start-all use touch listeners: ACTION_DOWN paints a highlight,
		// ACTION_UP clears it and acts, and returning true consumes the gesture. Each bind
		// installs fresh listeners that capture the current position.
		holder.itemDeleteRl.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(MyApplication.getNewId("drawable","wf_blue_3"));
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					v.setBackgroundResource(0);
					createDeleteDialog(listData.get(position).name);
				} 
				return true;
			}
		});
		
		holder.itemDeleteAllRl.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(MyApplication.getNewId("drawable","wf_blue_3"));
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					v.setBackgroundResource(0);
					// Passes the adapter's current list, so delete-all covers every listed entry,
					// not only this row.
					createDeleteAllDialog(listData);
				} 
				return true;
			}
		});
		
		holder.itemDownloadAllRl.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(MyApplication.getNewId("drawable","wf_blue_3"));
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					v.setBackgroundResource(0);
					startAll(listData);
				} 
				return true;
			}
		});
		
		// The URL tag lets the callback find the view still bound to that URL; a recycled view
		// retagged with another URL is not found, so its new image is not overwritten.
		String img = listData.get(position).appicon;
		holder.itemImage.setTag(img);
		// A non-null return is shown at once; otherwise a placeholder stays until the callback, if
		// it fires, finds the tagged view.
		Drawable imgCache = MultiDownloadService.getImageLoader().loadDrawable(holder.itemImage, img, new ImageLoader.ImageCallback() {
            public void iamgeLoaded(ImageView imageView, Drawable imageDrawable, String imageString) {
            	ImageView imageViewByTag = (ImageView)lv.findViewWithTag(imageString);
            	if (imageViewByTag != null && imageDrawable != null) {
    				imageViewByTag.setImageDrawable(imageDrawable);
    			}
            }
        }); 
		if(imgCache != null){
        	holder.itemImage.setImageDrawable(imgCache);
		}else{
			holder.itemImage.setImageResource(MyApplication.getNewId("drawable","wf_by_bd"));
		}
		return convertView;
	}
	
	/**
	 * Toggles the tapped row's panel and closes the previously toggled row's panel when a
	 * different position is tapped, storing the result in mLastPosition and mLastVisibility for
	 * getView.
	 */
	public void changeImageVisable(View view, int position){
		if (mLastView != null && mLastPosition != position) {
			downloadListHolder lastholder = (downloadListHolder) mLastView.getTag();
			// Only a visible panel on the earlier row is closed; a GONE one is left as is.
			switch (lastholder.itemRl.getVisibility()) {
			case View.VISIBLE:
				lastholder.itemRl.setVisibility(View.GONE);
				mLastVisibility = View.GONE;
				break;
			}
		}
		mLastPosition = position;
		mLastView = view;
		downloadListHolder holder = (downloadListHolder) view.getTag();
		// A panel that is INVISIBLE matches neither case and is left unchanged.
		switch (holder.itemRl.getVisibility()) {
		case View.VISIBLE:
			holder.itemRl.setVisibility(View.GONE);
			mLastVisibility = View.GONE;
			break;
		case View.GONE:
			holder.itemRl.setVisibility(View.VISIBLE);
			mLastVisibility = View.VISIBLE;
			break;
		}
	}
	
	/**
	 * Click handler shared by a row's button and its surrounding layout, acting on the service
	 * record captured at bind time.
	 */
	class DownloadBtnOnClickListener implements View.OnClickListener {
		private MultiDownLoadDBHelper.Info mInfo;
		// The row's own entry, started when the service does not know the item (mInfo null).
		private MultiDownLoadDBHelper.Info mRow;

		public DownloadBtnOnClickListener(MultiDownLoadDBHelper.Info infor) {
			this.mInfo = infor;
		}

		public DownloadBtnOnClickListener(MultiDownLoadDBHelper.Info infor, MultiDownLoadDBHelper.Info row) {
			this.mInfo = infor;
			this.mRow = row;
		}

		public void onClick(View v) {
			// Every action needs mounted external storage; otherwise only a toast is shown.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				if (mInfo != null) {
					switch (mInfo.state) {
					case 1:
					case 2:
						MultiDownloadService.stopDownload(mInfo.name);
						break;
					// After an install starts, message 0 goes to the handler; launching sends
					// none.
					case 4:
						if(!MyApplication.judgeInstalled(mInfo.pkname, context)){
							MyApplication.startInstall(mInfo.name, context);
							handler.sendEmptyMessage(0);
						}else{
							MyApplication.lauchGame(mInfo.pkname, context);
						}
						break;
					// Paused and other states both call startDownload with the record's fields and
					// differ only in the final flag: false here, true in the default branch.
					case 3:
						MultiDownloadService.startDownload(mInfo.id, mInfo.name, mInfo.url, mInfo.appname,
								mInfo.appicon, mInfo.appsize, mInfo.pkname, false);
						break;
					default:
						MultiDownloadService.startDownload(mInfo.id, mInfo.name, mInfo.url, mInfo.appname,
								mInfo.appicon, mInfo.appsize, mInfo.pkname, true);
						break;
					}
				} else {
					// mInfo is null only for listeners built in getView's no-record branch, which
					// also supply mRow.
					MultiDownloadService.startDownload(mRow.id, mRow.name, mRow.url, mRow.appname,
							mRow.appicon, mRow.appsize, mRow.pkname, true);
				}
			} else {
				Toast.makeText(context, MyApplication.getNewId("string","wf_no_sdcard"), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Cached child views of one row, stored as the row's tag; changeImageVisable reads it back
	 * from the tapped view.
	 */
	public final class downloadListHolder {
		public ImageView itemImage;
		public TextView itemTitle;
		public TextView itemSize;
		public TextView itemDownloaded;
		public TextView itemPercent;
		public TextView itemState;
		public ProgressBar itemDownloadBar;
		public DownLoadBtnForList itemButton;
		public RelativeLayout itemButtonRl;
		public RelativeLayout itemRl;
		public RelativeLayout itemDeleteRl;
		public RelativeLayout itemDeleteAllRl;
		public RelativeLayout itemDownloadAllRl;
    }
	
	/**
	 * Confirms deleting one download: yes stops it, removes its record by name, then sends message
	 * 0; no just dismisses.
	 */
	public void createDeleteDialog(final String name){
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(MyApplication.getNewId("string", "wf_delete_menu"));
		builder.setMessage(MyApplication.getNewId("string", "wf_delete_over_confirm"));
		builder.setPositiveButton(MyApplication.getNewId("string", "wf_yes"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		        MultiDownloadService.stopDownload(name);
				MultiDownloadService.removeRecordByName(name);
		        handler.sendEmptyMessage(0);
			}
		});

		builder.setNegativeButton(MyApplication.getNewId("string", "wf_no"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	public void createDeleteAllDialog(final List<MultiDownLoadDBHelper.Info> list){
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(MyApplication.getNewId("string", "wf_download_clear"));
		builder.setMessage(MyApplication.getNewId("string", "wf_download_clear_confirm"));
		builder.setPositiveButton(MyApplication.getNewId("string", "wf_yes"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Iterates the list captured when the dialog opened, stopping each entry before
				// removing its record; with an empty list only message 1 is sent.
				for(int i = 0; i < list.size(); i++){
					String name = list.get(i).name;
					MultiDownloadService.stopDownloadWithoutNote(name);
					MultiDownloadService.removeRecordByName(name);
				}
				handler.sendEmptyMessage(1);
			}
		});

		builder.setNegativeButton(MyApplication.getNewId("string", "wf_no"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Unlike getView, this reads each entry's own state field from the list, not the service
	 * record. State 3 restarts with flag false, states 5 and 6 with true, and all others are
	 * skipped. Message 2 is sent even if nothing started.
	 */
	public void startAll(final List<MultiDownLoadDBHelper.Info> list){
		for(int i = 0; i < list.size(); i++){
			MultiDownLoadDBHelper.Info mIn = list.get(i);
			if(mIn.state == 3){
				MultiDownloadService.startDownload(mIn.id, mIn.name, mIn.url, mIn.appname,
						mIn.appicon, mIn.appsize, mIn.pkname, false);
			}else if(mIn.state == 6 || mIn.state == 5){
				MultiDownloadService.startDownload(mIn.id, mIn.name, mIn.url, mIn.appname,
						mIn.appicon, mIn.appsize, mIn.pkname, true);
			}
		}
		handler.sendEmptyMessage(2);
	}
}
