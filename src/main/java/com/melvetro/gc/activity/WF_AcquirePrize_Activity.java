/*
 * Shows a prize-draw screen: it loads the prize list from a remote service on a background thread,
 * splits it by point cost into a 50-point grid and a 150-point grid, and rotates recent winners
 * through a flipper. Three worker methods (getPrizes, getWinPrizes, getPoints) store their results
 * in fields and post a message code to the handler, which runs on the main thread and updates the
 * views. The selected tier lives in partvalue, which the tab touch listeners set. When the start
 * button is released, partvalue and the stored point balance decide whether WF_YaoYao_Activity
 * opens. onCreate must build ldu before getPrizes shows the loading dialog, and onResume refreshes
 * login state, points and winners each time the screen returns.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.ImageLoader;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.melvetro.gc.widget.HeaderView;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.LotteryPrize;
import com.privaria.easyplay.bean.v1_9_3.Prize;
import com.privaria.easyplay.bean.v1_9_3.User;
import com.privaria.easyplay.service.EasyPlayService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WF_AcquirePrize_Activity extends Activity implements HeaderView.OnHeaderClickListener {

	private GridView wf_acquireprize_gv;
	private ViewFlipper wf_flipper;
	private TextView wf_userinfo;
	private Context mContext;
	
	/**
	 * Full prize list, replaced wholesale by the getPrizes worker thread and then split when
	 * message 0 arrives.
	 */
	private List<Prize> prizes=new ArrayList<Prize>();
	private List<Prize> winPrizes=new ArrayList<Prize>();
	/**
	 * Filled by message 0 and only appended to. Any prize whose cost is not exactly 50 lands here,
	 * so a 100-point prize would appear under the 150 tab.
	 */
	private List<Prize> prizes_50=new ArrayList<Prize>();
	private List<Prize> prizes_150=new ArrayList<Prize>();
	
	/**
	 * The "userstatus" preferences. Message 1 writes the user's fields into them as strings, and
	 * the start button reads "point" and "username" back.
	 */
	private SharedPreferences sp = null; 
	private SharedPreferences.Editor ed = null;
	
	private User user;
	private LoadingDialogUtil ldu ; 
	
	/**
	 * Index of the selected tier. It starts on the 50-point tier, matching the left indicator that
	 * onCreate makes visible.
	 */
	private int partvalue=LotteryPrize.LOTTERY_TYPE.CONSUM50POINTS.getIndex();
	/**
	 * Refreshed in onResume from a boolean preference. While false, releasing the start button
	 * opens LoginActivity instead of the draw.
	 */
	private boolean isOnline = false;
	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread.
	 * Codes: 0 prizes loaded, 1 user info loaded, 2 winners loaded, 3 prize fetch failed.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Hides the loading dialog, splits prizes by cost, shows the 50-point grid by default
			// and starts the winner flipper.
			case 0:
				try {
					ldu.hide();
					for (Prize item : prizes) {
						if(item.getConsumptionPoints()==50){
							prizes_50.add(item);
						}else{
							prizes_150.add(item);
						}
					}
					My_wf_acquireprize_gv_Adapter adapter=new My_wf_acquireprize_gv_Adapter(prizes_50);
					wf_acquireprize_gv.setAdapter(adapter);
					wf_flipper.startFlipping();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case 1:
				try {
					// The label joins the user name, a resource string and the point total.
					wf_userinfo.setText(user.getUserName()+getResources().getString(MyApplication.getNewId("string", "wf_personal_point_header"))+user.getIntegralValue());
					
					String nick = user.getName();
					String sex = user.getSex();
					String age = String.valueOf(user.getAge());
					String mobile = user.getTel();
					String point = String.valueOf(user.getIntegralValue());
					// Every value is stored as a string. The start button parses "point" with
					// Integer.valueOf, so it must stay a decimal number string.
					String id = String.valueOf(user.getId());
					ed.putString("nick", nick);
					ed.putString("sex", sex);
					ed.putString("mobile", mobile);
					ed.putString("age", age);
					ed.putString("point", point);
					ed.putString("id", id);
					ed.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				initdata();
				break;
			// The prize list could not be fetched.
			case 3:
				ldu.hide();
				Toast.makeText(mContext, getResources().getString(MyApplication.getNewId("string", "wf_query_retry")), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.getNewId("layout", "wf_acquireprize_activity"));
		
		mContext=this; 
		
		HeaderView headerView = (HeaderView) this.findViewById(R.id.wf_acquire_header);
		headerView.setOnHeaderClickListener(this);

		ldu=new LoadingDialogUtil(WF_AcquirePrize_Activity.this);
		// The fetch starts before the views below are bound. Its result comes back as a handler
		// message on the main thread, which is only processed after onCreate returns, so the grid
		// and flipper exist by then.
		getPrizes();
		 sp = getSharedPreferences("userstatus", MODE_PRIVATE);
			ed = sp.edit();
		
		wf_acquireprize_gv=(GridView) findViewById(MyApplication.getNewId("id", "wf_acquireprize_gv"));
		wf_flipper=(ViewFlipper) findViewById(MyApplication.getNewId("id", "wf_flipper"));
		
		wf_flipper.setInAnimation(AnimationUtils.loadAnimation(this,MyApplication.getNewId("anim", "wf_push_up_in1")));
		wf_flipper.setOutAnimation(AnimationUtils.loadAnimation(this,MyApplication.getNewId("anim", "wf_push_up_out1")));
		wf_userinfo=(TextView) findViewById(MyApplication.getNewId("id", "wf_userinfo"));

		final ImageView wf_plan1=(ImageView) findViewById(MyApplication.getNewId("id", "wf_plan1"));
		final ImageView wf_plan2=(ImageView) findViewById(MyApplication.getNewId("id", "wf_plan2"));
		final ImageView wf_startacquiprizebtn=(ImageView) findViewById(MyApplication.getNewId("id", "wf_startacquiprizebtn"));
		// The press image is shown on ACTION_DOWN and restored on ACTION_UP, where the action
		// happens. Returning true consumes the gesture so ACTION_UP is delivered.
		wf_startacquiprizebtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					wf_startacquiprizebtn.setImageResource(MyApplication.getNewId("drawable", "wf_activity_anniu1"));
				}
				if(event.getAction()==MotionEvent.ACTION_UP){
					wf_startacquiprizebtn.setImageResource(MyApplication.getNewId("drawable", "wf_activity_anniu"));
					if (!isOnline) {
						Intent intent=new Intent();
						intent.setClass(mContext, LoginActivity.class);
						mContext.startActivity(intent);				
					}else{
						
						// Balance comes from preferences, defaulting to "0". Under 50 points,
						// either tier is refused.
						String point = sp.getString("point", "0");
						if(Integer.valueOf(point)<50){
							showExchangeDialog();
							return false;
						}
						// The 50-point tier opens the draw at once, since the 50 check above
						// already passed.
						if(partvalue==LotteryPrize.LOTTERY_TYPE.CONSUM50POINTS.getIndex()){
							Intent intent=new Intent();
							intent.setClass(WF_AcquirePrize_Activity.this, WF_YaoYao_Activity.class);
							intent.putExtra("partvalue", partvalue);
							String userName = sp.getString("username", "");
							intent.putExtra("username", userName);
							startActivity(intent);
						}else {
							// Example: a point value of "120" on the 150 tier passes the first
							// check, fails this one and only shows the toast.
							if(Integer.valueOf(point)<150){
								showExchangeDialog();
							}else {
								Intent intent=new Intent();
								intent.setClass(WF_AcquirePrize_Activity.this, WF_YaoYao_Activity.class);
								intent.putExtra("partvalue", partvalue);
								String userName = sp.getString("username", "");
								intent.putExtra("username", userName);
								startActivity(intent);
							}
						}
					}
				}
				return true;
			}
		});
		final ImageView wf_pointleft=(ImageView) findViewById(MyApplication.getNewId("id", "wf_pointleft"));
		final ImageView wf_pointright=(ImageView) findViewById(MyApplication.getNewId("id", "wf_pointright"));
		final ImageView wf_part1=(ImageView) findViewById(MyApplication.getNewId("id", "wf_part1"));
		final ImageView wf_part2=(ImageView) findViewById(MyApplication.getNewId("id", "wf_part2"));
		// Initial indicator state matches the default partvalue.
		wf_pointleft.setVisibility(View.VISIBLE);
		wf_pointright.setVisibility(View.GONE);
		// Selects the 50-point tier: swaps the dot images, shows the left indicator and rebinds
		// the grid to prizes_50. The event type is not checked, so this runs for every touch
		// event; returning false leaves the event unconsumed.
		wf_part1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				wf_part1.setImageResource(MyApplication.getNewId("drawable", "wf_activity_dian2"));
				wf_part2.setImageResource(MyApplication.getNewId("drawable", "wf_activity_dian"));
				wf_pointleft.setVisibility(View.VISIBLE);
				wf_pointright.setVisibility(View.GONE);
				partvalue=LotteryPrize.LOTTERY_TYPE.CONSUM50POINTS.getIndex();               
                My_wf_acquireprize_gv_Adapter adapter=new My_wf_acquireprize_gv_Adapter(prizes_50);
				wf_acquireprize_gv.setAdapter(adapter);
				return false;
			}
		});
		// Mirror of wf_part1 for the 150-point tier, binding prizes_150.
		wf_part2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				wf_part1.setImageResource(MyApplication.getNewId("drawable", "wf_activity_dian"));
				wf_part2.setImageResource(MyApplication.getNewId("drawable", "wf_activity_dian2"));
				wf_pointleft.setVisibility(View.GONE);
				wf_pointright.setVisibility(View.VISIBLE);
				partvalue=LotteryPrize.LOTTERY_TYPE.CONSUM150POINTS.getIndex();
				 My_wf_acquireprize_gv_Adapter adapter=new My_wf_acquireprize_gv_Adapter(prizes_150);
				wf_acquireprize_gv.setAdapter(adapter);
				
				return false;
			}
		});
		
		// Same effect as touching wf_part1.
		wf_plan1.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				wf_part1.setImageResource(MyApplication.getNewId("drawable", "wf_activity_dian2"));
				wf_part2.setImageResource(MyApplication.getNewId("drawable", "wf_activity_dian"));
				wf_pointleft.setVisibility(View.VISIBLE);
				wf_pointright.setVisibility(View.GONE);
				partvalue=LotteryPrize.LOTTERY_TYPE.CONSUM50POINTS.getIndex();               
                My_wf_acquireprize_gv_Adapter adapter=new My_wf_acquireprize_gv_Adapter(prizes_50);
				wf_acquireprize_gv.setAdapter(adapter);
				return false;
			}
		});
		// Same effect as touching wf_part2.
		wf_plan2.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				wf_part1.setImageResource(MyApplication.getNewId("drawable", "wf_activity_dian"));
				wf_part2.setImageResource(MyApplication.getNewId("drawable", "wf_activity_dian2"));
				wf_pointleft.setVisibility(View.GONE);
				wf_pointright.setVisibility(View.VISIBLE);
				partvalue=LotteryPrize.LOTTERY_TYPE.CONSUM150POINTS.getIndex();
				 My_wf_acquireprize_gv_Adapter adapter=new My_wf_acquireprize_gv_Adapter(prizes_150);
				wf_acquireprize_gv.setAdapter(adapter);
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so returning from LoginActivity picks up a new login.
		isOnline = UserPreferenceUtil.getBooleanPref(mContext, "isonline", false);
		if (isOnline) {
			String userName = sp.getString("username", "");
			// Points are fetched only while online, using the user name saved in preferences.
			getPoints(userName);
		}
		// Winners are refetched on every resume whether or not the user is online.
		getWinPrizes();
	}
	/**
	 * Shows the loading dialog on the calling thread, then fetches on a new thread. Success posts
	 * 0 and any exception posts 3; both paths hide the dialog in the handler.
	 */
	void getPrizes() {
		ldu.show(MyApplication.getNewId("string", "wf_activity_loading"));
		new Thread(){
			public void run() {
				try
				{
					EasyPlayService eps = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
					prizes=eps.getLotteryPrizes();
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}.start();
	}
	/**
	 * Keeps only winner entries that have a user name, then posts 2. A failure is swallowed
	 * without a message, so the flipper keeps whatever it showed before.
	 */
	void getWinPrizes() {
		new Thread(){
			public void run() {
				try
				{
					EasyPlayService eps = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
					winPrizes=eps.getLotteryWinPrizes();
					List<Prize> templist = new ArrayList<Prize>();
					for (Prize item : winPrizes) {
                     if (item.getUserName() != null) {
						templist.add(item);
					}
					}
					winPrizes = templist;
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
				}
			}
		}.start();
	}
	/**
	 * Stores the fetched user and posts 1 for the handler to display and save. A failure is only
	 * logged, so the label and stored points stay as they were.
	 */
	void getPoints(final String name) {
		new Thread(){
			public void run() {
				try
				{
					EasyPlayService eps = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
					user=eps.getUserInfo(name);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * Binds the given prize list into grid cells and treats a null list as empty. The cells read
	 * the list by position directly.
	 */
	private class My_wf_acquireprize_gv_Adapter extends BaseAdapter{
		private List<Prize> list=new ArrayList<Prize>();
		
		My_wf_acquireprize_gv_Adapter(List<Prize> list){
			this.list=list;
		}
		@Override
		public int getCount() {
			return list!=null?list.size():0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			// New cells are inflated and their child views cached in a ViewHolder tag; recycled
			// cells reuse that holder.
			if(convertView==null){
				holder = new ViewHolder();
				convertView=View.inflate(WF_AcquirePrize_Activity.this, MyApplication.getNewId("layout", "wf_acquireprize_item"), null);
				holder.wf_prizepic=(ImageView) convertView.findViewById(MyApplication.getNewId("id", "wf_prizepic"));
				holder.wf_prizename=(TextView) convertView.findViewById(MyApplication.getNewId("id", "wf_prizename"));
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// The image view is tagged with its image address so the load callback can find
				// the cell still showing that address. If the cell has been recycled for another
				// prize, findViewWithTag returns null and the late image is dropped.
				holder.wf_prizepic.setTag("http://203.0.113.42/images/"+list
                        .get(position).getPicture());
                    // A non-null result is applied at once. Otherwise the cell keeps whatever
                    // drawable it already had until the callback sets the loaded one.
                    Drawable cachedImage = MultiDownloadService.getImageLoader()
                            .loadDrawable(
                                    holder.wf_prizepic,
                            "http://203.0.113.42/images/"+list.get(position).getPicture(),
                                    new ImageLoader.ImageCallback() {

                                        @Override
                                        public void iamgeLoaded(
                                                ImageView imageView,
                                                Drawable imageDrawable,
                                                String imageString) {
                                            ImageView iv = (ImageView) wf_acquireprize_gv
                                                    .findViewWithTag(imageString);
                                            if (iv != null
                                                    && imageDrawable != null) {
                                                iv.setImageDrawable(imageDrawable);
                                            }

                                        }
                                    });
                    if (cachedImage != null){
                    	holder.wf_prizepic.setImageDrawable(cachedImage);
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
			// The prize name is passed through pointsToGold before display.
			holder.wf_prizename.setText(MyApplication.pointsToGold(mContext, list.get(position).getPrizeName()));
			return convertView;
		}
	}
	private final class ViewHolder{
		 private ImageView wf_prizepic;
		 private TextView wf_prizename;
	}
	/**
	 * 顶部按钮点击处理
	 */
	@Override
	public void OnHeaderClick(View v, int option) {
		// Option 1 closes the screen; other options are ignored.
		switch (option) {
		case 1:
			finish();
			break;
		}
	}
	/**
	 * Rebuilds the flipper from winPrizes with at most four lines, two per page. Example: three
	 * winners give a page of two and a page of one; one winner gives a single page; with six
	 * winners only the first four are shown.
	 */
	void initdata(){
		try {
			wf_flipper.removeAllViews();
			if(winPrizes.size()==0){
				return ;
			}
			// Both branches build the same layout; they differ only in the loop bound, which is
			// four here and the list size below.
			if(winPrizes.size()>4){
				LinearLayout ll=new LinearLayout(this);
				ll.setOrientation(LinearLayout.VERTICAL);
				LinearLayout ll1=new LinearLayout(this);
				ll1.setOrientation(LinearLayout.VERTICAL);
				for (int i=0;i<4;i++) {
					TextView tv = new TextView(WF_AcquirePrize_Activity.this);
					tv.setTextSize(12);
					tv.setTextColor(getResources().getColor(MyApplication.getNewId("color", "wf_acqruire_info1")));
					tv.setSingleLine();
					// Win time is formatted as month-day hour:minute.
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
					String wintime = sdf.format(winPrizes.get(i).getWinnTime());
					tv.setText(wintime+getResources().getString(MyApplication.getNewId("string", "wf_acquireprize_info2"))+winPrizes.get(i).getUserName()+getResources().getString(MyApplication.getNewId("string", "wf_acquireprize_info1"))+MyApplication.pointsToGold(mContext,winPrizes.get(i).getPrizeName()));
					if(i<2){
						ll.addView(tv);
					}
					if(i<4&&i>=2){
						ll1.addView(tv);
					}
				}
				// Empty pages are not added, so the flipper only rotates pages that have lines.
				if(ll.getChildCount()>0){
					wf_flipper.addView(ll);
				}
				if(ll1.getChildCount()>0){
					wf_flipper.addView(ll1);
				}
			}else{
				LinearLayout ll=new LinearLayout(this);
				ll.setOrientation(LinearLayout.VERTICAL);
				LinearLayout ll1=new LinearLayout(this);
				ll1.setOrientation(LinearLayout.VERTICAL);
				for (int i=0;i<winPrizes.size();i++) {
					TextView tv = new TextView(WF_AcquirePrize_Activity.this);
					tv.setTextSize(12);
					tv.setTextColor(getResources().getColor(MyApplication.getNewId("color", "wf_acqruire_info1")));
					tv.setSingleLine();
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
					String wintime = sdf.format(winPrizes.get(i).getWinnTime());
					tv.setText(wintime+getResources().getString(MyApplication.getNewId("string", "wf_acquireprize_info2"))+winPrizes.get(i).getUserName()+getResources().getString(MyApplication.getNewId("string", "wf_acquireprize_info1"))+MyApplication.pointsToGold(mContext,winPrizes.get(i).getPrizeName()));
					if(i<2){
						ll.addView(tv);
					}
					if(i<4&&i>=2){
						ll1.addView(tv);
					}
				}
				if(ll.getChildCount()>0){
					wf_flipper.addView(ll);
				}
				if(ll1.getChildCount()>0){
					wf_flipper.addView(ll1);
				}
			}
		} catch (Exception e) {
		}

	}
	
	/**
	 * Brief notice shown when the stored balance is too low for the selected tier.
	 */
	private void showExchangeDialog() {
		Toast.makeText(this, getResources().getString(MyApplication.getNewId("string", "wf_nopoints")),
				Toast.LENGTH_SHORT).show();
	}
}
