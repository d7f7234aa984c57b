/*
 * Binds a list of GameInfor entries to rows of wf_download_mygame_item that show the game's name,
 * its version and the installed app's icon, and lets each row remove, launch or look up its game.
 * Each row has an extension panel (itemRl) that is hidden by default. changeImageVisable toggles
 * that panel and records the last toggled position, visibility and view in mLastPosition,
 * mLastVisibility and mLastView, so getView can restore that one row when row views are recycled.
 * Row actions call MyApplication.removeGame, MyApplication.lauchGame or
 * ApplicationUtil.getApplicationById, and the last of these reports through the shared handler.
 * createDeleteDialog is a separate confirm path that stops and forgets a download and then sends
 * message 0 to the same handler.
 */
package com.melvetro.gc.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.ApplicationUtil;
import com.melvetro.gc.utils.GameInfor;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.widget.CustomDialog;
import com.game.gc.R;

import java.util.List;

public class DownloadMyGameAdapter extends BaseAdapter{
	private LayoutInflater mInflater; 
	private List<GameInfor> listData;
	private Context context;
	private ListView lv;
	
	/**
	 * Position whose panel was last toggled; the constructor sets -1, meaning none, so every row
	 * starts collapsed.
	 */
	private int mLastPosition;
	/**
	 * Visibility last given to the panel at mLastPosition, reapplied by getView because a recycled
	 * row view may carry another row's panel state.
	 */
	private int mLastVisibility;
	/**
	 * Row view passed to the last changeImageVisable call, used to collapse that row when a
	 * different one is toggled; its holder is read through getTag, so it must be a view built by
	 * getView.
	 */
	private View mLastView;
	private Handler handler;
	
	public DownloadMyGameAdapter(Context context,ListView lv,List<GameInfor> listData,Handler handler){
		this.mInflater =LayoutInflater.from(context);
		this.context = context;
		this.listData = listData;
		this.lv = lv;
		this.handler = handler;
		this.mLastPosition = -1;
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
         // Only a new view is inflated and has its children looked up into a holder stored as the
         // view's tag; a recycled view reuses that holder.
         if (convertView == null) { 
            holder = new downloadAppListHolder();                 
            convertView = mInflater.inflate(R.layout.wf_download_mygame_item, null); 
            holder.itemImage=(ImageView)convertView.findViewById(R.id.wf_item_img);
            holder.itemTitle=(TextView)convertView.findViewById(R.id.wf_item_title);
            holder.itemBtn=(Button)convertView.findViewById(R.id.wf_downloadbtn);
            holder.itemVersion=(TextView)convertView.findViewById(R.id.wf_item_version_info);
            holder.itemButton =(RelativeLayout)convertView.findViewById(R.id.wf_item_btn);
            holder.itemButtonRl =(RelativeLayout)convertView.findViewById(R.id.wf_item_btnrl);
            //扩展
            holder.itemRl =(RelativeLayout)convertView.findViewById(R.id.wf_itemextend_rl); 
            holder.itemAppRunRl =(RelativeLayout)convertView.findViewById(R.id.wf_itemextend_apprunrl);
            holder.itemDeleteRl =(RelativeLayout)convertView.findViewById(R.id.wf_itemextend_deleterl);
            holder.itemAppDetailRl =(RelativeLayout)convertView.findViewById(R.id.wf_itemextend_appdetailrl);
            convertView.setTag(holder);
         }else{
             holder = (downloadAppListHolder)convertView.getTag();
         }
         // Only the last toggled position gets its remembered visibility; every other row is
         // forced to GONE, so a reused view never shows a stale open panel.
         if(mLastPosition == position){
     		holder.itemRl.setVisibility(mLastVisibility);
     	}else{
     		holder.itemRl.setVisibility(View.GONE);
     	}
         String pkgName = listData.get(position).GetPackageName();
		 String name = listData.get(position).GetGameName();
		 String version = listData.get(position).GetGameVersion();
		 listData.get(position).GetPackageSize();
         // Title and version text are set before the icon lookup, so they still show when
         // getApplicationIcon throws NameNotFoundException for a package that is not installed.
         try {
        	holder.itemTitle.setText(name);
       		holder.itemVersion.setText(context.getResources().getString(R.string.wf_download_app_version) + version);
      		holder.itemImage.setImageDrawable(context.getPackageManager().getApplicationIcon(pkgName));
         } catch (PackageManager.NameNotFoundException e) {
       		         	e.printStackTrace();
         }
		// Listeners are created again on each bind, so they capture the current position and not
		// the one a recycled view was first built for.
		holder.itemBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.removeGame(listData.get(position).GetPackageName(),context);
			}	
		});
		// Highlights the area on ACTION_DOWN, then on ACTION_UP clears the background and removes
		// the game. Returning true for every event consumes the press, and that is what lets the
		// later ACTION_UP reach this listener.
		holder.itemButtonRl.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(R.drawable.wf_blue_3);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					v.setBackgroundResource(0);
					//执行监听事件
					MyApplication.removeGame(listData.get(position).GetPackageName(),context);
				}
			    return true;//没有下面if死了
			}
		});
		// The panel's delete entry uses the same press-and-release pattern and also ends in
		// removeGame for this row's package.
		holder.itemDeleteRl.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(R.drawable.wf_blue_3);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					v.setBackgroundResource(0);
					//执行监听事件
					MyApplication.removeGame(listData.get(position).GetPackageName(),context);
				}
			    return true;//没有下面if死了
			}
		});
		// The panel's run entry passes this row's package name to MyApplication.lauchGame on
		// release.
		holder.itemAppRunRl.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(R.drawable.wf_blue_3);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					v.setBackgroundResource(0);
					//执行监听事件
					MyApplication.lauchGame(listData.get(position).GetPackageName(),context);
				}
			    return true;//没有下面if死了
			}
		});
		holder.itemAppDetailRl.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(R.drawable.wf_blue_3);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					v.setBackgroundResource(0);
					// The long game id is cast to int for the lookup, and the result is delivered
					// to handler with the GET_APPLICATION_SUCCESS code.
					new ApplicationUtil(context).getApplicationById((int)listData.get(position).GetGameID(), handler, ApplicationUtil.GET_APPLICATION_SUCCESS);
				}
			    return true;//没有下面if死了
			}
		});
		return convertView;
	}
	
    /**
     * Holder kept as each row view's tag, so getView and changeImageVisable reach the child views
     * without calling findViewById again.
     */
    public final class downloadAppListHolder{
       	public TextView itemTitle;
       	public Button itemBtn;
       	public TextView itemVersion;
       	public ImageView itemImage;
       	public RelativeLayout itemButton;
       	public RelativeLayout itemButtonRl;
       	//扩展
       	public RelativeLayout itemRl;
       	public RelativeLayout itemAppRunRl;
       	public RelativeLayout itemDeleteRl;
       	public RelativeLayout itemAppDetailRl;
         
    }
    
    /**
     * Swaps the backing list without calling notifyDataSetChanged, so the caller has to trigger
     * the redraw.
     */
    public void setListData(List<GameInfor> listData){    	
    	this.listData = listData;    	
    }
    /**
     * Toggles the tapped row's panel. For example, tapping row 2 while nothing is open makes its
     * panel VISIBLE. Tapping row 5 next collapses row 2's view first and then opens row 5. Tapping
     * row 5 again skips the collapse step because the position matches, and the toggle closes it.
     */
    public void changeImageVisable(View view, int position){
		downloadAppListHolder holder;
		if(mLastView!=null){
			if(mLastPosition != position){
				holder = (downloadAppListHolder)mLastView.getTag();
				switch(holder.itemRl.getVisibility()){
				case View.GONE:
					break;
				case View.VISIBLE :
					holder.itemRl.setVisibility(View.GONE);
					mLastVisibility=View.GONE;
					break;
				default :
					break;
				}
			}
		}
		// Position and view are recorded before the toggle, so the next redraw of this row can
		// reapply the visibility set below.
		mLastPosition = position;
		mLastView = view;
		holder = (downloadAppListHolder)view.getTag();
		switch(holder.itemRl.getVisibility()){
		case View.GONE:
			holder.itemRl.setVisibility(View.VISIBLE);
			mLastVisibility=View.VISIBLE;
			break;
		case View.VISIBLE :
			holder.itemRl.setVisibility(View.GONE);
			mLastVisibility=View.GONE;
			break;
		default :
			break;
		}
	}

    /**
     * Asks for confirmation before discarding the download called name. Yes stops the transfer,
     * deletes its record and sends message 0 so the handler's owner can refresh; No just dismisses
     * the dialog.
     */
    public void createDeleteDialog(final String name){
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(R.string.wf_delete_menu);
        builder.setMessage(R.string.wf_delete_over_confirm);
        builder.setPositiveButton(R.string.wf_yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MultiDownloadService.stopDownload(name);
                        MultiDownloadService.removeRecordByName(name);
						handler.sendEmptyMessage(0);
                    }
                });
        builder.setNegativeButton(R.string.wf_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }
}
