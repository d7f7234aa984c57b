/*
 * Fills a list view with rows of up to four advertisement banners and turns a tap on a banner into
 * a screen launch. getView takes one inner list per row, shows or hides the four frame slots by
 * each ad's display flag, sizes them from the screen width and picks default backgrounds. It then
 * loads a static image or a GIF into each shown slot through the shared image loader. Load
 * callbacks find their target view by its URL tag inside the list view, so a recycled row only
 * takes images meant for it. Tapping an app advertisement fetches the app asynchronously, and the
 * adapter's handler closes the loading dialog and opens the detail screen when the result arrives.
 */
package com.melvetro.gc.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvetro.gc.activity.GameColumeActivity;
import com.melvetro.gc.activity.HotGameActivity;
import com.melvetro.gc.activity.TopGameListActivity;
import com.melvetro.gc.activity.VendorGameListActivity;
import com.melvetro.gc.activity.WF_ActivityPlace_Activity;
import com.melvetro.gc.activity.WF_FamousSupplier_Activity;
import com.melvetro.gc.activity.WF_News_Activity;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.parser.Advertisement;
import com.melvetro.gc.utils.GameDetail;
import com.melvetro.gc.utils.ImageLoader;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.Main_Advertisements;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.StatisticsUtil;
import com.melvetro.gc.widget.GifView;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Application;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementAdapter extends BaseAdapter{
	private Context mContext;
	private List<List<Advertisement>> list;//一行显示几张图就需要list中对应的advertisement集合数
	/**
	 * Searched by tag in the image-load callbacks, so a finished download reaches only a view that
	 * still shows its URL.
	 */
	private ListView  listView;
	private StatisticsUtil su;
	/**
	 * Shared between the click listener, which creates and shows it for app advertisements, and
	 * the handler, which hides it when the app arrives.
	 */
	private LoadingDialogUtil dialog;
	public AdvertisementAdapter(Context context,List<List<Advertisement>> list,ListView listView){
		super();
		this.mContext=context;
		this.list=list;
		this.listView=listView;
		su=new StatisticsUtil(mContext);
	}
	/**
	 * Only swaps the reference; the list view shows the new rows once notifyDataSetChanged is
	 * called on this adapter.
	 */
	public void setList(List<List<Advertisement>> list) {
		this.list=list;
	}
	@Override
	public int getCount() {
		
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		
		// No item object or stable id is exposed; rows are read straight from the list by position
		// in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
	
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused row keeps its ViewHolder in the view tag, so the findViewById lookups run only
		// when a row is first inflated.
		ViewHolder holder = null;  
        if (convertView != null) {  
            holder = (ViewHolder)convertView.getTag();  
        } else {  
            holder = new ViewHolder();  
            convertView = View.inflate(mContext, R.layout.wf_adlayout, null);
            holder.ad_1gif = (GifView) convertView.findViewById(R.id.ad_1gif);
            holder.ad_2gif = (GifView) convertView.findViewById(R.id.ad_2gif);
            holder.ad_3gif = (GifView) convertView.findViewById(R.id.ad_3gif);
            holder.ad_4gif = (GifView) convertView.findViewById(R.id.ad_4gif);
            
            holder.ad_1iv = (ImageView) convertView.findViewById(R.id.ad_1iv);
            holder.ad_2iv = (ImageView) convertView.findViewById(R.id.ad_2iv);
            holder.ad_3iv = (ImageView) convertView.findViewById(R.id.ad_3iv);
            holder.ad_4iv = (ImageView) convertView.findViewById(R.id.ad_4iv);
            
            holder.ad_1 = (FrameLayout) convertView.findViewById(R.id.ad_1);
            holder.ad_2 = (FrameLayout) convertView.findViewById(R.id.ad_2);
            holder.ad_3 = (FrameLayout) convertView.findViewById(R.id.ad_3);
            holder.ad_4 = (FrameLayout) convertView.findViewById(R.id.ad_4);
            holder.ad_ll =(LinearLayout) convertView.findViewById(R.id.ad_ll);
            
            convertView.setTag(holder);  
        }  
        // The four views of each kind are gathered into lists so a slot can be addressed by the
        // same index as its advertisement in the row's list.
        final List<ImageView> imageViews=new ArrayList<ImageView>();
        List<GifView> gifViews=new ArrayList<GifView>();
        List<FrameLayout > layouts=new ArrayList<FrameLayout>();
        
        gifViews.add(holder.ad_1gif);
        gifViews.add(holder.ad_2gif);
        gifViews.add(holder.ad_3gif);
        gifViews.add(holder.ad_4gif);
        
        imageViews.add(holder.ad_1iv);
        imageViews.add(holder.ad_2iv);
        imageViews.add(holder.ad_3iv);
        imageViews.add(holder.ad_4iv);
        layouts.add(holder.ad_1);
        layouts.add(holder.ad_2);
        layouts.add(holder.ad_3);
        layouts.add(holder.ad_4);
        // A row must hold at most four advertisements, one per slot; a fifth would index past the
        // slot lists.
        final List<Advertisement> itemList=list.get(position);
        int num=0;
        // A recycled row may have had this layout hidden by an earlier row with three or more
        // hidden ads, so it is shown again first.
        holder.ad_ll.setVisibility(View.VISIBLE);
        // Slots beyond this row's advertisements stay gone, as in a new row.
        for(int i=itemList.size();i<layouts.size();i++){
        	layouts.get(i).setVisibility(View.GONE);
        }
        // Holds the sum of the indices of the displayed slots, which then selects the default
        // backgrounds; for example slots 0, 1 and 2 shown give 0+1+2=3.
        int ifBlank=0;
        for(int i=0;i<itemList.size();i++){
        	Advertisement ad=itemList.get(i);
        	if(itemList.get(i).isDisplay){
        		ifBlank+=i;
        		layouts.get(i).setVisibility(View.VISIBLE);
        		Log.i("xuxuxu","ad.size:"+ad.size);
        		//单张图时的设置
        		if(ad.size==1){
        			// Full screen width, height scaled to keep the ad's aspect ratio: with width
        			// 720 and a 640x200 ad the height is 720*200/640=225. ad.width must not be
        			// zero.
        			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(MyApplication.width,MyApplication.width*ad.height/ad.width);
        			layouts.get(i).setLayoutParams(params);
        		//两张图时的设置
        		}else if(ad.size==2){
        			// Half the screen width with the same ratio: with width 720 and a 640x200 ad,
        			// 720*200/1280 gives 112 after integer division. Other sizes keep whatever
        			// layout params the frame already has.
        			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(MyApplication.width/2,MyApplication.width*ad.height/(2*ad.width));
        			layouts.get(i).setLayoutParams(params);
        		}

        	}
        	else{
        		layouts.get(i).setVisibility(View.GONE);
        		// Counts only listed advertisements that are hidden, not the empty slots past the
        		// list's end.
        		num++;
        	}
        
        }
        // Three or more hidden ads collapse the whole row.
        if(num>=3){
        	holder.ad_ll.setVisibility(View.GONE);
        }
        if(ifBlank==0){
          	imageViews.get(0).setBackgroundResource(R.drawable.wf_defaultbg);
        }
        else if(ifBlank==2){
        	imageViews.get(0).setBackgroundResource(R.drawable.wf_defaultbg1);
        	imageViews.get(2).setBackgroundResource(R.drawable.wf_defaultbg1);
        }
        else if(ifBlank==3){
        	imageViews.get(0).setBackgroundResource(R.drawable.wf_defaultbg2);
        	imageViews.get(1).setBackgroundResource(R.drawable.wf_defaultbg2);
        	imageViews.get(2).setBackgroundResource(R.drawable.wf_defaultbg1);

        }
        else if(ifBlank==5){
        	imageViews.get(0).setBackgroundResource(R.drawable.wf_defaultbg1);
        	imageViews.get(2).setBackgroundResource(R.drawable.wf_defaultbg2);
        	imageViews.get(3).setBackgroundResource(R.drawable.wf_defaultbg2);
        }
        else if(ifBlank==6){
        	imageViews.get(0).setBackgroundResource(R.drawable.wf_defaultbg2);
        	imageViews.get(1).setBackgroundResource(R.drawable.wf_defaultbg2);
        	imageViews.get(2).setBackgroundResource(R.drawable.wf_defaultbg2);
        	imageViews.get(3).setBackgroundResource(R.drawable.wf_defaultbg2);
        }
        //设置Gif、图片 
        for(int i=0;i<itemList.size();i++)
        	
        try{
        	if(itemList.get(i).isDisplay){
        	  // Final copy of the index so the anonymous callback and click listener can use it
        	  // after the loop has moved on.
        	  final int slot=i;
        	  final String imgUrl=itemList.get(i).getImgUrl();
        	  if(itemList.get(i).getPictype()==0){
        		  gifViews.get(i).setVisibility(View.GONE);
        		//先设置tag再去加载图片
			      imageViews.get(i).setTag(imgUrl);

        		// The view was tagged with the URL just before, so the tag lookup in the callback
        		// can match it.
        		Drawable cachedImage = MultiDownloadService.getImageLoader().loadDrawable(imageViews.get(i), imgUrl,
        				new ImageLoader.ImageCallback() {
        					@Override
        					public void iamgeLoaded(ImageView imageView,
        							Drawable imageDrawable, String imageString) {
        						// A recycled row may now carry a different URL; looking the view
        						// up by this URL skips the drawable when no view shows it any
        						// more.
        						ImageView imageViewByTag = (ImageView) listView
        								.findViewWithTag(imageString);
        						if (imageViewByTag != null
        								&& imageDrawable != null) {
        							imageViewByTag
        									.setBackgroundDrawable(imageDrawable);
        						}
        					}
        				});
        		// A drawable returned here is already cached and is set at once rather than
        		// waiting for the callback.
        		if (cachedImage != null) {
        			imageViews.get(i).setBackgroundDrawable(cachedImage);
        		}

        	 }
        	  else if(itemList.get(i).getPictype()==1){
        		   gifViews.get(i).setVisibility(View.VISIBLE);
        		   //先设置tag再去加载图片
      			    gifViews.get(i).setTag(imgUrl);
      			    // For a GIF the drawable only signals that the file is available; the
      			    // animation itself is built from the file's bytes.
      			    Drawable cachedImage = MultiDownloadService.getImageLoader().loadDrawable(gifViews.get(i), imgUrl,
      	      				new ImageLoader.ImageCallback() {
      	      					@Override
      	      					public void iamgeLoaded(ImageView imageView,
      	      							Drawable imageDrawable, String imageString) {
      	      						GifView imageViewByTag = (GifView) listView
      	      								.findViewWithTag(imageString);
      	      						if (imageViewByTag != null
      	      								&& imageDrawable != null) {
      	      					       byte[] data = MultiDownloadService.getImageLoader().getImageByteArrayFromFile(imgUrl);
      	      					       // The GIF is drawn at the current size of the static image
      	      					       // view in the same slot, and that view's background is then
      	      					       // made transparent so the GIF shows through.
      	      					       imageViewByTag.setShowDimension(imageViews.get(slot).getWidth(), imageViews.get(slot).getHeight());
      	      					       imageViewByTag.setGifImage(data);
      	      					       imageViews.get(slot).setBackgroundColor(mContext.getResources()
      	      							.getColor(android.R.color.transparent));

      	      						}
      	      					}
      	      				});
      	      		if (cachedImage != null) {
      	      		    byte[] data = MultiDownloadService.getImageLoader().getImageByteArrayFromFile(imgUrl);
      	      		    gifViews.get(i).setShowDimension(imageViews.get(slot).getWidth(), imageViews.get(slot).getHeight());
    					gifViews.get(i).setGifImage(data);
    					 imageViews.get(slot).setBackgroundColor(mContext.getResources()
  	      							.getColor(android.R.color.transparent));
      	      		}
      	      	

        	  }
        	   // The listener goes on the static image view for every shown ad, whichever picture
        	   // type it has.
        	   imageViews.get(i).setOnClickListener(new View.OnClickListener() {
     					@Override
     					public void onClick(View v) {						
		     					// 跳转到具体页面
		     					Intent intent = new Intent();
		     					Advertisement ad=itemList.get(slot);
		     					// Each case opens a screen for the advertisement's type; unknown
		     					// types do nothing. Each case records statistics with the ad's id,
		     					// or 0 where it has none, and its own type number.
		     					switch(ad.getType()){
		     					case 1:
		     						int activity_id=ad.getId();
		     						intent.setClass(mContext,WF_ActivityPlace_Activity.class);
		     						intent.putExtra("activity_id", activity_id);
		     						mContext.startActivity(intent);
		     						su.addStatisticsRecord(activity_id, 1, 2);
		     						break;
		     					case 2:
		     						int app_id=ad.getId();
		     						// A new dialog replaces the field on every tap so the handler
		     						// hides the one just shown.
		     						dialog= new LoadingDialogUtil(mContext);
		     						dialog.show(MyApplication.getNewId(
		     								"string", "wf_loading"));
		     						Main_Advertisements adv=new Main_Advertisements(mContext);
		     						// The app is fetched asynchronously. The handler opens the
		     						// detail screen when message APP arrives.
		     						adv.getAdvApp(app_id, handler);
		     						su.addStatisticsRecord(app_id, 2, 2);
		     						break;
		     					case 3:
		     						intent.setClass(mContext,
		     								HotGameActivity.class);
		     						intent.putExtra("GameType",ad.getTitle());
		     						intent.putExtra("GameTypeId",ad.getId());
		     						mContext.startActivity(intent);
		     						su.addStatisticsRecord(ad.getId(), 3, 2);
		     						break;
		     					case 4:
		     						intent.setClass(mContext,GameColumeActivity.class);
		     						intent.putExtra("GameType", ad.getTitle());
		     						intent.putExtra("GameId", ad.getId());
		     						mContext.startActivity(intent);
		     						su.addStatisticsRecord(ad.getId(), 4, 2);
		     						break;
		     					case 5:
		     						intent.setClass(mContext, VendorGameListActivity.class);						
		     						intent.putExtra("GameId", ad.getId());
		     						intent.putExtra("GameType", ad.getTitle());
		     						mContext.startActivity(intent);
		     						su.addStatisticsRecord(ad.getId(), 5, 2);
		     						break;
		     					case 6:
		     						intent.setClass(mContext, WF_News_Activity.class);
		     						mContext.startActivity(intent);
		     						su.addStatisticsRecord(0, 6, 2);
		     						break;
		     					case 7:
		     						intent.setClass(mContext, TopGameListActivity.class);
		     						intent.putExtra("GameType",0);
		     				
		     						intent.putExtra("GameTitle", mContext.getResources().getString(
		     								MyApplication.getNewId("string", "wf_lastestgame")));
		     						mContext.startActivity(intent);
		     						su.addStatisticsRecord(0, 7, 2);
		     						break;
		     					case 8:
		     						intent.setClass(mContext, TopGameListActivity.class);
		     						intent.putExtra("GameType", 1);						
		     						intent.putExtra("GameTitle", mContext.getResources().getString(
		     								MyApplication.getNewId("string", "wf_topgame")));
		     						mContext.startActivity(intent);
		     						su.addStatisticsRecord(0, 8, 2);
		     						break;
		     					case 9:
		     						intent.setClass(mContext, TopGameListActivity.class);
		     						intent.putExtra("GameType", -4);
		     						intent.putExtra("GameTitle", ad.getTitle());
		     						intent.putExtra("diyid", ad.getId());
		     						mContext.startActivity(intent);
		     						su.addStatisticsRecord(ad.getId(), 9, 2);
		     						break;
		     					case 10:
		     						intent.setClass(mContext, TopGameListActivity.class);
		     					    intent.putExtra("GameType", -2);
		     					    intent.putExtra("GameTitle", mContext.getResources().getString(
		     								MyApplication.getNewId("string", "wf_paygame")));
		     						mContext.startActivity(intent);
		     						su.addStatisticsRecord(0, 10, 2);
		     						break;
		     					case 11:
		     						intent.setClass(mContext, WF_FamousSupplier_Activity.class);
		     						mContext.startActivity(intent);
		     						su.addStatisticsRecord(0, 11, 2);
		     						break;
		     					default:break;
		     					}			
     					}
     				});	  
        	   
        	 }

       }catch(Exception e){
    	   e.printStackTrace();
       }
        
        return convertView;  
	}     
    /**
     * Holds the four GIF, image and frame views of one row plus the layout around them, cached in
     * the row's tag.
     */
    private final class ViewHolder
    { 
    	private  GifView ad_1gif,ad_2gif,ad_3gif,ad_4gif;
    	private ImageView ad_1iv,ad_2iv,ad_3iv,ad_4iv;
    	private FrameLayout ad_1,ad_2,ad_3,ad_4;
    	private LinearLayout ad_ll;
    }
    /**
     * Created without a looper argument, so it runs on the thread that built the adapter. On
     * message APP it takes msg.obj as the fetched Application, hides the dialog set in the click
     * listener and opens the game detail screen.
     */
    private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case Main_Advertisements.APP:
				dialog.hide();
		          Application advapp= (Application) msg.obj;
		           GameDetail gd=new GameDetail(mContext);
		           gd.goGameDetailto(advapp);
				break;

			default:break;
			}

		}
	  };


}
