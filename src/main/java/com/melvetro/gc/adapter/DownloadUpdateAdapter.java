/*
 * Binds Application entries to rows of wf_download_update_item and drives an update download for
 * each entry through MultiDownloadService. getView looks up the download record keyed by the
 * application id plus ".apk". It sets the DownLoadBtnForList state, the progress and the status
 * label from that record's state, then fills in the name, version, size and installed icon. Each
 * row gets a DownloadBtnOnClickListener holding the Application and the record found at bind time.
 * On click, that listener pauses, resumes, installs or starts the download depending on the
 * record.
 */
package com.melvetro.gc.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetro.gc.download.DownLoadBtnForList;
import com.melvetro.gc.download.MultiDownLoadDBHelper;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.MyApplication;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Application;

import java.util.List;

public class DownloadUpdateAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Application> listData;
    private Context context;
    private ListView lv;

    private Handler handler;

    public DownloadUpdateAdapter(Context context, ListView lv,
            List<Application> listData, Handler handler) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.listData = listData;
        this.lv = lv;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        downloadAppListHolder holder;  
        // Only a new view is inflated and has its children cached in a holder stored as its tag; a
        // recycled view reuses that holder.
        if (convertView == null) {  
           holder = new downloadAppListHolder();                 
           convertView = mInflater.inflate(R.layout.wf_download_update_item, null); 
           holder.itemImage=(ImageView)convertView.findViewById(R.id.wf_item_img);
           holder.itemTitle=(TextView)convertView.findViewById(R.id.wf_item_title);
           holder.itemSize=(TextView)convertView.findViewById(R.id.wf_item_size_info);
           holder.itemState=(TextView)convertView.findViewById(R.id.wf_item_state);
           holder.itemVersion=(TextView)convertView.findViewById(R.id.wf_item_version_info);
           holder.itemButton =(DownLoadBtnForList)convertView.findViewById(R.id.wf_item_btn);
           holder.itemButtonRl =(RelativeLayout)convertView.findViewById(R.id.wf_item_btnrl);
           //扩展
           holder.itemRl =(RelativeLayout)convertView.findViewById(R.id.wf_itemextend_rl);  
           convertView.setTag(holder);
        }else{
            holder = (downloadAppListHolder)convertView.getTag();
        }
        Application ap = listData.get(position);
		 if(ap == null){
		 	return null;
		 }
    	// The record key is the id followed by ".apk", so id 57 gives "57.apk". The click listener
    	// builds the same key, so the two must stay in step.
    	StringBuffer sb=new StringBuffer();
		sb.append(ap.getId()+"");
		sb.append(".apk");
		String apkname=sb.toString();
		MultiDownLoadDBHelper.Info in = MultiDownloadService.getDownloadInfoByName(apkname);
		if(in!=null){
        	// States 1 and 2 share one branch that shows button state 1, the stored progress and
        	// the pause label; state 3 shows the stored progress with the resume label.
        	switch(in.state){
			case 1:
			case 2:
				holder.itemButton.setDownLoadState(1);
				holder.itemButton.setDownLoadPro(in.progress);
				DownloadBtnOnClickListener listener3 = new DownloadBtnOnClickListener(ap,in);
				holder.itemButtonRl.setOnClickListener(listener3);
				holder.itemButton.getDownLoadBtn().setOnClickListener(listener3);
				holder.itemState.setText(MyApplication.getNewId("string", "wf_detail_pause"));
				break;
			case 3:
				holder.itemButton.setDownLoadState(3);
				holder.itemButton.setDownLoadPro(in.progress);
				DownloadBtnOnClickListener listener2 = new DownloadBtnOnClickListener(ap,in);
				holder.itemButtonRl.setOnClickListener(listener2);
				holder.itemButton.getDownLoadBtn().setOnClickListener(listener2);
				holder.itemState.setText(MyApplication.getNewId("string", "wf_detail_resume"));
				break;
			// State 4 passes progress 101 with the install label. Any state not listed falls to
			// default, which shows button state 1, progress -1 and the start label.
			case 4:
				holder.itemButton.setDownLoadState(4);
				holder.itemButton.setDownLoadPro(101);
				holder.itemState.setText(MyApplication.getNewId("string", "wf_detail_install"));
				DownloadBtnOnClickListener listener = new DownloadBtnOnClickListener(ap,in);
				holder.itemButtonRl.setOnClickListener(listener);
				holder.itemButton.getDownLoadBtn().setOnClickListener(listener);
				break;
			default:
				holder.itemButton.setDownLoadState(1);
				holder.itemButton.setDownLoadPro(-1);
				holder.itemState.setText(MyApplication.getNewId("string", "wf_detail_start"));
				DownloadBtnOnClickListener listener1 = new DownloadBtnOnClickListener(ap,in);
				holder.itemButtonRl.setOnClickListener(listener1);
				holder.itemButton.getDownLoadBtn().setOnClickListener(listener1);
				break;
        	}
        }else{
		// With no record, the button shows state 0 and the update label, and the listener receives
		// a null record, so a click starts a new download.
		holder.itemButton.setDownLoadState(0);
		holder.itemButton.setDownLoadPro(-1);
		holder.itemState.setText(MyApplication.getNewId("string", "wf_down_update"));
		DownloadBtnOnClickListener listener = new DownloadBtnOnClickListener(ap,in);
		holder.itemButtonRl.setOnClickListener(listener);
		holder.itemButton.getDownLoadBtn().setOnClickListener(listener);
		}
         // Text is set before getApplicationIcon, so a package that is not installed only skips
         // the icon. The size shows as the raw string followed by "M".
         String pkgName = listData.get(position).getPackageName();
		 String name = listData.get(position).getAppName();
		 String version = listData.get(position).getVersion();
		 String size = listData.get(position).getSize();
         try {
        	 holder.itemTitle.setText(name);
        	 holder.itemVersion.setText(context.getResources().getString(R.string.wf_download_app_version) + version);
        	 holder.itemSize.setText(context.getResources().getString(R.string.wf_detail_size) +size+"M");
        	 holder.itemImage.setImageDrawable(context.getPackageManager().getApplicationIcon(pkgName));
         } catch (PackageManager.NameNotFoundException e) {
        	 e.printStackTrace();
         }
		
		return convertView;
	}
    public final class downloadAppListHolder{
    	public TextView itemTitle;
    	public TextView itemSize;
    	public TextView itemState;
    	public TextView itemVersion;
    	public ImageView itemImage;
    	public DownLoadBtnForList itemButton;
    	public RelativeLayout itemButtonRl;
    	//扩展
    	public RelativeLayout itemRl;
    }
  
    /**
     * Replaces the backing list without notifying the ListView, so the caller must request the
     * redraw.
     */
    public void setListData(List<Application> listData){    	
    	this.listData = listData;    	
    }
   /**
    * Click handler shared by a row's button area and its inner button. It holds the Application
    * and the record seen at bind time instead of looking the record up again.
    */
   class DownloadBtnOnClickListener implements View.OnClickListener{
    	private MultiDownLoadDBHelper.Info mInfo = null;
    	private Application mAp = null;
		
    	public DownloadBtnOnClickListener(Application ap,MultiDownLoadDBHelper.Info infor){
    		super();
			mAp = ap;
			mInfo = infor;
		}

		@Override
		public void onClick(View v) {
	    	StringBuffer sb=new StringBuffer();
	    	sb.append(mAp.getId()+"");
			sb.append(".apk");
			String apkname=sb.toString();
			// The icon URL is a fixed server files path plus the application's icon name, and it
			// is only used when a download starts without a record.
			String iconUrl = "http://203.0.113.42/files/" + mAp.getIcon();
	 
	    	// Every action requires mounted external storage; otherwise only a long toast is shown
	    	// and nothing else happens.
	    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	    		if(mInfo!=null){
	    			// States 1 and 2 stop the download, and state 3 restarts it from the stored
	    			// record with the last argument false. State 4 installs the stored file name,
	    			// and any other state restarts with the last argument true.
	    			switch(mInfo.state){
					case 1:
					case 2:
						MultiDownloadService.stopDownload(mInfo.name);
						break;
					case 3:
						MultiDownloadService.startDownload(mInfo.id, mInfo.name,
								mInfo.url, mInfo.appname, mInfo.appicon, mInfo.appsize,mInfo.pkname,false);
						break;
					case 4:
						MyApplication.startInstall(mInfo.name,context);
						break;
					default:
						MultiDownloadService.startDownload(mInfo.id, mInfo.name, mInfo.url,
								mInfo.appname, mInfo.appicon, mInfo.appsize,mInfo.pkname,true);
						break;
					}
	    		}else{
                    // Without a record, a new download starts from the Application's id, URL,
                    // name, size and package, keyed by the same apkname that getView looks up.
                    MultiDownloadService.startDownload(mAp.getId(), apkname,
                            mAp.getDownloadUrl(), mAp.getAppName(), iconUrl,
							mAp.getSize(),mAp.getPackageName(),true);
	    		}
	    	}else{
	    		Toast.makeText(context, MyApplication.getNewId("string", "wf_no_sdcard"),Toast.LENGTH_LONG).show();
	    	}
	    	
		}
    }
}
