/*
 * Binds a list of Application entries to list rows. Each row shows name, size, type, download
 * count, version and icon, plus a download button and a state label. For each row, getView looks
 * up the download record named "<id>.apk" and maps its state to a button state, a progress value
 * and a label. It then attaches a DownloadBtnOnClickListener that holds that app and that record,
 * so a tap acts on the state seen when the row was bound. Icons come from the shared image loader.
 * Its callback finds the target view by URL tag, so an image that arrives late only lands on a row
 * still showing that URL.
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

import com.melvetro.gc.download.DownLoadBtnForList;
import com.melvetro.gc.download.MultiDownLoadDBHelper;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.ImageLoader;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.ProgressBarPro;
import com.privaria.easyplay.bean.v1_9_3.Application;

import java.util.List;

public class HotGameListViewAdapter extends BaseAdapter {
	private ListView lv;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Backing rows; a null list gives zero rows. setDataList swaps it without notifying the list,
	 * so the caller has to request a redraw.
	 */
	private List<Application> mainlist;
	private ProgressBarPro pbp;

	public HotGameListViewAdapter(Context context,ListView lv,List<Application> mainlist) {
		mInflater = LayoutInflater.from(context);
		this.context=context;
		this.mainlist=mainlist;
		this.lv=lv;
		pbp=new ProgressBarPro(context);

	}

	public int getCount() {
		return mainlist != null ? mainlist.size() : 0;
	}

	public Object getItem(int position) {
		return mainlist.get(position);
	}

	public long getItemId(int position) {
		// Row ids are just positions, so they change whenever the list is replaced.
		return position;
	}

	public void setDataList(List<Application> mainlist) {
		this.mainlist = mainlist;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child views are looked up once per inflated row and kept in a holder set as the view
		// tag. Recycled rows reuse that holder, so every field below is rewritten on each bind, or
		// another row's values would show.
		gameListViewHolder holder = null;

		if (convertView == null) {
			holder = new gameListViewHolder();
			// Layout and view ids are resolved by name through MyApplication.getNewId rather than
			// from a generated R class.
			convertView = mInflater.inflate(MyApplication.getNewId("layout", "wf_hot_list_item"), null);
			holder.itemImage = (ImageView) convertView
					.findViewById(MyApplication.getNewId("id", "wf_item_img"));
			holder.itemTitle = (TextView) convertView
					.findViewById(MyApplication.getNewId("id", "wf_item_title"));
			holder.itemdowntimes = (TextView) convertView.findViewById(MyApplication.getNewId("id", "wf_downtimes"));
			holder.itemSize=(TextView)convertView.findViewById(MyApplication.getNewId("id", "wf_item_size"));
			holder.itemVersion=(TextView)convertView.findViewById(MyApplication.getNewId("id", "wf_item_version"));
			holder.itemStates=(TextView)convertView.findViewById(MyApplication.getNewId("id", "wf_item_btnstates"));
			holder.itemButton=(DownLoadBtnForList)convertView.findViewById(MyApplication.getNewId("id", "wf_item_download_btn"));
			holder.itemType=(TextView)convertView.findViewById(MyApplication.getNewId("id", "wf_type"));
			convertView.setTag(holder);
		} else {
			holder = (gameListViewHolder) convertView.getTag();
		}
		Application ap = mainlist.get(position);
		// A missing entry keeps the row view: the list cannot lay out a null one.
		if (ap == null) {
			return convertView;
		} else {	
			// Download records are keyed by file name: application id 42 gives "42.apk". onClick
			// builds the same name, so both must stay in step.
			StringBuffer sb=new StringBuffer();
			sb.append(""+ap.getId());
			sb.append(".apk");
			MultiDownLoadDBHelper.Info in=MultiDownloadService.getDownloadInfoByName(sb.toString());
			if(in!=null){
				// States 1 and 2 show as downloading (button state 1) with the stored progress. 3
				// shows a resume label with button state 3. 4 is a finished file. Any other value
				// gets the idle look with progress -1.
				switch (in.state) {
				case 1:
				case 2:
					holder.itemButton.setDownLoadState(1);
					holder.itemButton.setDownLoadPro(in.progress);
					holder.itemStates.setText(MyApplication.getNewId("string", "wf_downing"));
					// Each branch binds a new listener to this row's app and record, and sets it
					// on both the button and the label so either tap does the same thing.
					DownloadBtnOnClickListener listenter=new DownloadBtnOnClickListener(ap,in);
					holder.itemButton.getDownLoadBtn().setOnClickListener(listenter);
					holder.itemStates.setOnClickListener(listenter);
					break;
				case 3:
					holder.itemButton.setDownLoadState(3);
					holder.itemButton.setDownLoadPro(in.progress);
					holder.itemStates.setText(MyApplication.getNewId("string", "wf_detail_resume"));
					DownloadBtnOnClickListener listenter1=new DownloadBtnOnClickListener(ap,in);
					holder.itemButton.getDownLoadBtn().setOnClickListener(listenter1);
					holder.itemStates.setOnClickListener(listenter1);
					break;
				case 4:

					// A finished file shows button state 5 when its package is already installed,
					// otherwise state 4. Both pass progress 101.
					if (MyApplication
							.judgeInstalled(in.pkname,context)) {
						holder.itemButton.setDownLoadState(5);
						holder.itemButton.setDownLoadPro(101);
						holder.itemStates.setText(MyApplication.getNewId("string", "wf_down_install"));
					} else {
						holder.itemButton.setDownLoadState(4);
						holder.itemButton.setDownLoadPro(101);
						holder.itemStates.setText(MyApplication.getNewId("string", "wf_down_done"));
					}
					DownloadBtnOnClickListener listenter2=new DownloadBtnOnClickListener(ap,in);
					holder.itemButton.getDownLoadBtn().setOnClickListener(listenter2);
					holder.itemStates.setOnClickListener(listenter2);
					break;
				default:
					holder.itemButton.setDownLoadState(0);
					holder.itemButton.setDownLoadPro(-1);
					holder.itemStates.setText(MyApplication.getNewId("string", "wf_down_free"));
					DownloadBtnOnClickListener listenter3=new DownloadBtnOnClickListener(ap,in);
					holder.itemButton.getDownLoadBtn().setOnClickListener(listenter3);
					holder.itemStates.setOnClickListener(listenter3);
					break;
				}
			}else{
				// With no record, the row only reflects whether the package is installed. The
				// listener gets a null record and takes its no-record path.
				if (MyApplication
						.judgeInstalled(ap.getPackageName(),context)) {
					holder.itemButton.setDownLoadState(5);
					holder.itemButton.setDownLoadPro(101);
					holder.itemStates.setText(MyApplication.getNewId("string", "wf_down_install"));
					DownloadBtnOnClickListener listenter=new DownloadBtnOnClickListener(ap,in);
					holder.itemButton.getDownLoadBtn().setOnClickListener(listenter);
					holder.itemStates.setOnClickListener(listenter);
				} else {
					holder.itemButton.setDownLoadState(0);
					holder.itemButton.setDownLoadPro(-1);
					holder.itemStates.setText(MyApplication.getNewId("string", "wf_down_free"));
					DownloadBtnOnClickListener listenter=new DownloadBtnOnClickListener(ap,in);
					holder.itemButton.getDownLoadBtn().setOnClickListener(listenter);
					holder.itemStates.setOnClickListener(listenter);
				}
			}
			holder.itemTitle.setText(ap.getAppName());
			holder.itemTitle.setSelected(true);
			// Size is shown as returned, followed by " M".
			holder.itemSize.setText(ap.getSize()+" M");
			String t=ap.getAppTypeName();
			// A missing type name falls back to the localized "other" string.
			if(t==null){
				t=context.getResources().getString(MyApplication.getNewId("string", "wf_detail_type_other"));
			}
			holder.itemType.setText(context.getResources().getString(MyApplication.getNewId("string", "wf_detail_type"))+t);
			// The download count goes through MyApplication.setExtendNum before the localized
			// suffix is appended.
			holder.itemdowntimes.setText(MyApplication.setExtendNum(ap.getDownloadNum())+context.getResources().getString(MyApplication.getNewId("string", "wf_ci")));
			String v=ap.getVersion();
			// A missing version is shown as 1.0.
			if(v==null){
				v="1.0";
			}
			holder.itemVersion.setText(context.getResources().getString(MyApplication.getNewId("string", "wf_detail_version"))+v);
			// The URL is set as the view's tag before loading starts, because the callback locates
			// the view by that tag. If the row was recycled for another item meanwhile, the lookup
			// fails and the image is not applied.
			String im="http://203.0.113.10/res/"+ap.getIcon();
			holder.itemImage.setTag(im);	
			Drawable imgCache = MultiDownloadService.getImageLoader().loadDrawable(holder.itemImage,im, new ImageLoader.ImageCallback() {
				@Override
				public void iamgeLoaded(ImageView imageView, Drawable imageDrawable,String imageString) { 
					ImageView  imageViewByTag = (ImageView) lv.findViewWithTag(imageString);  
	                if (imageViewByTag!= null &&imageDrawable!=null) { 
	                	imageViewByTag.setImageDrawable(imageDrawable);    
					}
				}
			});
			// A cached drawable shows at once; otherwise a placeholder stays until the callback
			// sets the image.
			if(imgCache != null) {
				holder.itemImage.setImageDrawable(imgCache);
			} else {
				holder.itemImage.setImageResource(MyApplication.getNewId("drawable", "wf_by_bd"));
			}

		}
		return convertView;
	}

	public final class gameListViewHolder {
		public ImageView itemImage;
		public TextView itemTitle;
		public TextView itemdowntimes;
		public TextView itemSize;
		public TextView itemVersion;
		public TextView itemStates;
		public TextView itemType;
		public DownLoadBtnForList itemButton;
	}

	/**
	 * The state it acts on is the one captured at bind time; a changed record is only seen after
	 * the row is bound again.
	 */
	class DownloadBtnOnClickListener implements View.OnClickListener{
		private Application mAp;
		private MultiDownLoadDBHelper.Info mInfo;
		public DownloadBtnOnClickListener(Application ap,MultiDownLoadDBHelper.Info infor) {
			mAp=ap;
			mInfo=infor;
		}
		@Override
		public void onClick(View v) {
			// Every action needs mounted external storage. Without it, a long toast is shown and
			// nothing else happens.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				StringBuffer sb=new StringBuffer();
				sb.append(""+mAp.getId());
				sb.append(".apk");
				String apkname=sb.toString();
				String iconUrl="http://203.0.113.10/res/"+mAp.getIcon();
				if(mInfo!=null){
					// States 1 and 2 stop the download by record name. 3 and 5 restart it from the
					// stored fields, passing false and true respectively as the last argument. 4
					// launches the package if installed, otherwise installs from the stored file
					// name.
					switch (mInfo.state) {
					case 1:
					case 2:
						//pause
						MultiDownloadService.stopDownload(mInfo.name);
						break;
					case 3:
						//resume
						MultiDownloadService.startDownload(mAp.getId(),mInfo.name,
								mInfo.url,mInfo.appname, mInfo.appicon, mInfo.appsize,mInfo.pkname,false);
						break;
					case 4:
						//launch or install
						if(MyApplication.judgeInstalled(mInfo.pkname, context)){
							MyApplication.lauchGame(mInfo.pkname, context);
						}else{
							MyApplication.startInstall(mInfo.name, context);
						}
						break;
					case 5:
						//reDown
						MultiDownloadService.startDownload(mAp.getId(),mInfo.name,
								mInfo.url,mInfo.appname, mInfo.appicon, mInfo.appsize,mInfo.pkname,true);
						break;
					default:
						break;
					}
				}else{
					// Without a record, an installed package is launched. Otherwise a new download
					// starts from the app's own fields under the same "<id>.apk" name that getView
					// looks up.
					if(MyApplication.judgeInstalled(mAp.getPackageName(), context)){
							MyApplication.lauchGame(mAp.getPackageName(), context);
					}else{								
						MultiDownloadService.startDownload(mAp.getId(),apkname,
								mAp.getDownloadUrl(),mAp.getAppName(), iconUrl, mAp.getSize(),mAp.getPackageName(),true);
					}
				}
			} else {
				Toast.makeText(context, MyApplication.getNewId("string", "wf_no_sdcard"), Toast.LENGTH_LONG).show();
				return;
			}
		}
	}
}
