/*
 * Personal-center screen that shows login state, profile, points, balance, unread message count
 * and the user's first activity, with buttons that open related screens. getPoints and
 * getUserMoney fetch on background threads and post to the one main-thread handler, whose cases
 * write values into preferences and views. Plans, Activites and HandleMsgCallBack are handed that
 * same handler. onCreate binds every view that the handler and showLoginScreen touch, so it must
 * run first. onResume re-reads the "isonline" flag and refreshes everything each time the screen
 * returns.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetro.gc.activity.task.WF_ScoreShop_Activity;
import com.melvetro.gc.utils.Activites;
import com.melvetro.gc.utils.HandleMsgCallBack;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.NotificationUtil;
import com.melvetro.gc.utils.Plans;
import com.melvetro.gc.utils.SysInfoUtil;
import com.melvetro.gc.utils.UserCenterUtil;
import com.melvetro.gc.utils.UserHead;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.melvetro.gc.widget.HeaderView;
import com.game.gc.R;
import com.google.gson.Gson;
import com.privaria.easyplay.bean.ActivityNotification;
import com.privaria.easyplay.bean.v1_9_3.RewardIntegralPlan;
import com.privaria.easyplay.bean.v1_9_3.User;
import com.privaria.easyplay.service.EasyPlayService;
import com.privaria.usertraffic.app.UserTrafficSDK;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PersonalActivity extends Activity implements HeaderView.OnHeaderClickListener{

	private RelativeLayout rlLogin;
	private ImageView ivHead, ivSex;
	private TextView tvNickName, tvPoint, msgView,wf_myactivity_validity1,wf_myactivity_title1;
	private FrameLayout flLogout;
	private Button btnLogin;
	private RelativeLayout msgLayout;
	
	private TextView wf_personal_userpoint;
	
	private RelativeLayout commentsLayout;
	private int commentsCount;
	
	private SharedPreferences sp;
	private LoadingDialogUtil lDialog;
	private SharedPreferences.Editor ed;
	private Context mContext;
	
	//我的点卡
	private RelativeLayout wf_myactivity_norl,wf_myactivity_rl;
	private LinearLayout wf_myactivity_ll;
	private Button wf_recharge_btn;
	
	private Gson gson;
	private List<RewardIntegralPlan> list = new ArrayList<RewardIntegralPlan>();
	
	private UserCenterUtil userUtil;
	/**
	 * Written by the getPoints background thread and read by the handler's case 1 on the main
	 * thread after that thread posts its message.
	 */
	private User user;
	
	/**
	 * Cached from the "isonline" preference on every onResume; OnHeaderClick reads it to decide
	 * whether profile editing is allowed.
	 */
	private boolean isOnline = false;
	/**
	 * The touch listener on the activity panel reads this field; the handler's ACTIVITY_MINE case
	 * declares a local list with the same name, so that case does not write here.
	 */
	private List<com.privaria.easyplay.bean.v1_9_3.Activity> myactivity= new ArrayList<com.privaria.easyplay.bean.v1_9_3.Activity>();
	private List<NotificationUtil> listNotification,listTmp;
	private List<ActivityNotification> newList;
	
	/**
	 * Created during activity construction with no Looper argument, so it binds to the main thread
	 * and every case below may touch views directly; messages are routed by their what code.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Stores the plan list as JSON under "pointsplan"; a null or empty list keeps whatever
			// was stored before, and a wrongly typed obj is caught here.
			case Plans.PLAN_INTRODUCE:	//保存计划
				try {
					List<RewardIntegralPlan> list = (List<RewardIntegralPlan>)msg.obj;
					if(list != null && list.size() > 0 ){
						String tempstr = gson.toJson(list);
						UserPreferenceUtil.setStringPref(PersonalActivity.this, "pointsplan", tempstr);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			// Posted by getPoints once the user is fetched. It copies the profile into
			// preferences, where showLoginScreen reads it on later resumes, and updates the point
			// text now. Only NotFoundException is caught.
			case 1:
				try {
					if(PersonalActivity.this.user != null){
						String nick = PersonalActivity.this.user.getName();
						String sex = PersonalActivity.this.user.getSex(); 
						String age = String.valueOf(PersonalActivity.this.user.getAge());
						String mobile = PersonalActivity.this.user.getTel();
						String point = String.valueOf(PersonalActivity.this.user.getIntegralValue());
						String id = String.valueOf(PersonalActivity.this.user.getId());
						//本地保存用户信息
						UserPreferenceUtil.setStringPref(mContext, "nick", nick);
						UserPreferenceUtil.setStringPref(mContext, "sex", sex);
						UserPreferenceUtil.setStringPref(mContext, "mobile", mobile);
						UserPreferenceUtil.setStringPref(mContext, "age", age);
						UserPreferenceUtil.setStringPref(mContext, "point", point);
						UserPreferenceUtil.setStringPref(mContext, "id", id);
						tvPoint.setText(PersonalActivity.this.getResources().getString(MyApplication.getNewId("string", "wf_personal_point_header")) + point + PersonalActivity.this.getResources().getString(MyApplication.getNewId("string", "wf_personal_point_end")));
						
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				break;
			// Posted by getUserMoney after it stores "usermoney"; the stored string, defaulting to
			// "0", is formatted into the wf_balancenow template.
			case 50:{
				String usermoney = String.format(getResources().getString(MyApplication.getNewId("string", "wf_balancenow")),
											   	UserPreferenceUtil.getStringPref(mContext, "usermoney", "0"));
        		wf_personal_userpoint.setText(usermoney);
			}break;
			// Increments the displayed count by parsing the current text, so "3" becomes "4". The
			// text must be a plain integer, which onResume guarantees by writing the unread count.
			case 4:			
				//更新消息条数
				msgView.setText(new StringBuilder().append(Integer.valueOf(msgView.getText().toString()) + 1).toString());
				msgView.setVisibility(View.VISIBLE);
				break;
			case Activites.ACTIVITY_MINE:
				try {					
					List<com.privaria.easyplay.bean.v1_9_3.Activity> myactivity = (List<com.privaria.easyplay.bean.v1_9_3.Activity>) msg.obj;
					// Only the first activity in the list is shown; an empty list hides that panel
					// and shows the empty-state panel.
					if(myactivity.size() > 0){
						wf_myactivity_norl.setVisibility(View.GONE);
						wf_myactivity_rl.setVisibility(View.VISIBLE);
						// The end time is shown as year-month-day, for example 2-digit month and
						// day after a 4-digit year, and the title is wrapped between the wf_dkh1
						// and wf_dkh2 strings.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						com.privaria.easyplay.bean.v1_9_3.Activity activity1 = myactivity.get(0);
						String endtime1 = sdf.format(activity1.getEndTime());
						wf_myactivity_validity1.setText(PersonalActivity.this.getResources().getString(MyApplication.getNewId("string", "wf_myactivityendtime")) + endtime1);
						wf_myactivity_title1.setText(PersonalActivity.this.getResources().getString(MyApplication.getNewId("string", "wf_dkh1")) + activity1.getTitle() + PersonalActivity.this.getResources().getString(MyApplication.getNewId("string", "wf_dkh2")));
					}else{
						wf_myactivity_validity1.setText("");
						wf_myactivity_title1.setText("");
						wf_myactivity_norl.setVisibility(View.VISIBLE);
						wf_myactivity_rl.setVisibility(View.GONE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Re-runs the whole onResume refresh: unread count, login layout, activities, points
			// and balance.
			case 3:
				onResume();
				break;
			default:
				break;
			}
		}
		
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first, ahead of every getNewId lookup in this method.
		MyApplication.JAR_PACKAGE_NAME = getPackageName() + ".R";
		setContentView(MyApplication.getNewId("layout", "wf_personal_main"));
		mContext = this;
		// The header is looked up through R.id directly, while most other views are resolved by
		// name through getNewId.
		HeaderView headerView = (HeaderView)findViewById(R.id.wf_personal_header);
		headerView.setOnHeaderClickListener(this);
		sp = getSharedPreferences("sysinfo", Context.MODE_PRIVATE);
		ed = sp.edit();
		gson = new Gson();
		lDialog = new LoadingDialogUtil(this);
		userUtil = new UserCenterUtil(this);
		//个人中心
		rlLogin = (RelativeLayout) findViewById(MyApplication.getNewId("id", "wf_personal_logininfor"));
		flLogout = (FrameLayout) findViewById(MyApplication.getNewId("id", "wf_personal_logoutinfor"));
		wf_personal_userpoint = (TextView)findViewById(MyApplication.getNewId("id", "wf_personal_userpoint"));
		tvNickName = (TextView) findViewById(MyApplication.getNewId("id", "wf_personal_nick"));
		tvPoint = (TextView) findViewById(MyApplication.getNewId("id", "wf_personal_point"));
		ivSex = (ImageView) findViewById(MyApplication.getNewId("id", "wf_personal_usersex"));
		ivHead = (ImageView) findViewById(MyApplication.getNewId("id", "wf_personal_head"));
		
		wf_myactivity_validity1 = (TextView)findViewById(MyApplication.getNewId("id", "wf_myactivity_validity1"));
		wf_myactivity_title1 = (TextView)findViewById(MyApplication.getNewId("id", "wf_myactivity_title1"));
		
		wf_personal_userpoint.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {	
			}
		});
		RelativeLayout point_rl = (RelativeLayout) findViewById(R.id.point_rl);
		point_rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PersonalActivity.this, WF_PointsPlan_Activity.class));
			}
		});
		//登陆
		btnLogin = (Button) findViewById(MyApplication.getNewId("id", "wf_personal_btnlogin"));
		
		btnLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalActivity.this, LoginActivity.class);
				// Request code 1 is matched in onActivityResult, where result code 1 switches to
				// the logged-in layout.
				startActivityForResult(intent, 1);
			}
		});
		
		//我的点卡
		wf_myactivity_ll = (LinearLayout)findViewById(MyApplication.getNewId("id","wf_myactivity_ll"));
		wf_myactivity_norl = (RelativeLayout)findViewById(MyApplication.getNewId("id","wf_myactivities_norl"));
		wf_myactivity_rl = (RelativeLayout)findViewById(MyApplication.getNewId("id","wf_myactivities_rl"));
		// Returning true consumes every touch on this panel, whatever the action.
		wf_myactivity_rl.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int Action = event.getAction();
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(myactivity != null && myactivity.size() > 0 ){
					}
				}
				
				return true;
			}
		});
		
		Button wf_myactivities = (Button) findViewById(MyApplication.getNewId("id","wf_my_activities"));
		wf_myactivities.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Gson gson = new Gson();
				Intent intent = new Intent();
				intent.setClass(PersonalActivity.this, WF_MyActivity_Activity.class);
				intent.putExtra("nodisplay", false);
				// REORDER_TO_FRONT brings an existing instance of the target screen forward
				// instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PersonalActivity.this.startActivity(intent);
			}
		});
		Button wf_acqiureprize = (Button) findViewById(MyApplication.getNewId("id","wf_acqiureprize"));
		wf_acqiureprize.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.setClass(PersonalActivity.this, WF_AcquirePrize_Activity.class);
					PersonalActivity.this.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}
		});
			
		
		//消息数
		msgView = (TextView)findViewById(MyApplication.getNewId("id", "wf_personal_msgcount"));
		//消息列表
		msgLayout = (RelativeLayout)findViewById(MyApplication.getNewId("id", "wf_personal_msglayout"));
		msgLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalActivity.this, SysInfoActivity.class);
				startActivity(intent);
			}
		});
		
		//用户评论
		commentsLayout = (RelativeLayout)findViewById(MyApplication.getNewId("id", "wf_personal_commentslayout"));
		commentsLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalActivity.this, WF_UserComments_Activity.class);
				startActivity(intent);
			}
		});
		
		wf_recharge_btn = (Button)findViewById(MyApplication.getNewId("id", "wf_recharge_btn"));
		wf_recharge_btn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				MyApplication.RechangeLogin(mContext,0);
			}
		});
		
		//获取积分计划
		Plans plans = new Plans(mContext);
		// The handler is passed so that its PLAN_INTRODUCE case can store a plan list.
		plans.getPlans(handler);
		
		Button wf_scoreshop = (Button) findViewById(MyApplication.getNewId("id","wf_scoreshop"));
		wf_scoreshop.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Gson gson = new Gson();
				Intent intent = new Intent();
				intent.setClass(PersonalActivity.this, WF_ScoreShop_Activity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PersonalActivity.this.startActivity(intent);
			}
		});
		
	}
	
	
	/**
	 * Runs on every return to the screen. It reads the login flag and stored username, shows the
	 * unread count, switches the layout, requests activities, registers the handler, starts the
	 * points fetch, and then shows the balance: fetched when online, zero when offline.
	 */
	protected void onResume() {
		isOnline = UserPreferenceUtil.getBooleanPref(PersonalActivity.this, "isonline", false);
		String userName = UserPreferenceUtil.getStringPref(PersonalActivity.this, "username","");
		
		//更新消息数目
		SysInfoUtil sysinfo = new SysInfoUtil(mContext);
		int msgCount = sysinfo.getUnreadSysInfo();
		// Written as a plain integer every time, which the handler's case 4 relies on when it
		// parses and increments the text; the badge is hidden at zero.
		msgView.setText(Integer.toString(msgCount));
		if(msgCount != 0) 
			msgView.setVisibility(View.VISIBLE);
		else
			msgView.setVisibility(View.GONE);
		
		showLoginScreen(isOnline);
		
		//获得最新活动
		Activites activites = new Activites(mContext);
		// The handler is passed so that its ACTIVITY_MINE case can render a returned activity
		// list.
		activites.getMyActivityByUserName(userName,handler,0,1);
		
		HandleMsgCallBack.setPersonActivityHandler(handler);
		//获取积分
		getPoints(userName);
		if(isOnline)//读取
		{
			getUserMoney();
		}
		else
		{			
			// The offline path formats the integer 0 directly and leaves the stored "usermoney"
			// value untouched.
			String usermoney = String.format(getResources().getString(MyApplication.getNewId("string", "wf_balancenow")),
										   	0);
			
			wf_personal_userpoint.setText(usermoney);
		}
		super.onResume();
	}
	
	/**
	 * Runs the SDK balance call off the main thread and clamps non-positive results to zero. It
	 * stores the value as a string and then posts 50 so the main thread formats it. For example,
	 * 12.5 is stored as "12.5", and -3 is stored as "0.0" because the int 0 is promoted to double.
	 */
	private void getUserMoney()
	{
	
        Thread t = new Thread()
        {
            @SuppressWarnings("deprecation")
            public void run()
            {
                double result ;
                result = UserTrafficSDK.getUserBalance();
                UserPreferenceUtil.setStringPref(mContext, "usermoney", String.valueOf((result > 0 ? result: 0)));
                handler.sendEmptyMessage(50);
            };
        };
        t.start();
	}

	/**
	 * Request 1 is the login screen: result code 1 shows the logged-in layout and anything else
	 * shows the logged-out one. onResume follows this callback and re-applies the layout from the
	 * stored flag. Request 21 with result code 20 reopens the recharge view.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1){
			if(resultCode == 1){
				showLoginScreen(true);
			}else{
				showLoginScreen(false);
			}
		}else if(requestCode == 21 ){//充值成功后获取u币
			if(resultCode == 20){
				MyApplication.showRechargeView(mContext, 0);
			}
		}
		
	}
	
	
	/**
	 * Builds the logged-in view entirely from preferences written by the handler's case 1 and
	 * other screens; the logged-out branch only hides the profile, comments and activity sections.
	 */
	private void showLoginScreen(boolean isLogin){
		if(isLogin){
			// The stored "head" value must parse as an integer, defaulting to "0", and UserHead
			// maps it to an image resource.
			int head = Integer.parseInt(UserPreferenceUtil.getStringPref(PersonalActivity.this, "head", "0"));
			String point = UserPreferenceUtil.getStringPref(PersonalActivity.this, "point", "0");
			
			String sex = UserPreferenceUtil.getStringPref(PersonalActivity.this, "sex", "2");
			String nick = UserPreferenceUtil.getStringPref(PersonalActivity.this, "nick", getResources().getString(MyApplication.getNewId("string", "wf_nickno")));
			tvNickName.setText(nick); 
			
			tvPoint.setText(getResources().getString(MyApplication.getNewId("string", "wf_personal_point_header")) + point + getResources().getString(MyApplication.getNewId("string", "wf_personal_point_end")));
			
			// "2", the default, clears the icon, "1" shows the boy drawable, and any other value
			// shows the girl drawable.
			if(sex.equals("2"))
				ivSex.setBackgroundResource(0);
			else if(sex.equals("1"))
				ivSex.setBackgroundResource(MyApplication.getNewId("drawable", "wf_personal_boy"));
			else
				ivSex.setBackgroundResource(MyApplication.getNewId("drawable", "wf_personal_girl"));
			UserHead uh = new UserHead();
			ivHead.setImageResource(uh.getUserHeadsById(head));
			rlLogin.setVisibility(View.VISIBLE);
			flLogout.setVisibility(View.GONE);
			
			commentsLayout.setVisibility(View.VISIBLE);
			wf_myactivity_ll.setVisibility(View.VISIBLE);
			
			// The balance view is enabled only while logged in and is disabled in the other
			// branch.
			wf_personal_userpoint.setEnabled(true);
		}
		else{
			rlLogin.setVisibility(View.GONE);
			flLogout.setVisibility(View.VISIBLE);
			
			commentsLayout.setVisibility(View.GONE);
			wf_myactivity_ll.setVisibility(View.GONE);
			wf_personal_userpoint.setEnabled(false);
		}
	}

	@Override
	public void OnHeaderClick(View v, int option) {
		switch (option) {
		case 4://用户信息编辑
			// Profile editing needs login; otherwise a short toast asks the user to
			// log in first.
			if(isOnline){
				Intent intent = new Intent(this, PersonalEditActivity.class);
				startActivity(intent);
			}
			else{
				// Passes a string resource id, so this uses the resource-id overload of makeText.
				Toast.makeText(PersonalActivity.this, MyApplication.getNewId("string", "wf_personal_loginfirst"), Toast.LENGTH_SHORT).show();
			}
			break;
		case 5:
			MyApplication.shareBySystem(mContext, getResources().getString(MyApplication.getNewId("string","wf_share_invite")), "", "", "", "");
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
		} else if(event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			goBack();
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
	
	/**
	 * Opens the main screen and then finishes this one, so back always leads to the main screen.
	 */
	public void goBack(){
		MyApplication.gotoMainActivity(PersonalActivity.this);
		finish();
	}
	
	/**
	 * Fetches the user by name on a new thread, stores it in the user field, then posts 1 so the
	 * main thread saves and shows it. On any exception the field keeps its old value and nothing
	 * is posted.
	 */
	void getPoints(final String name) {
        Thread t = new Thread() {            
            public void run() {
                try {
                	EasyPlayService eps = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
                	PersonalActivity.this.user = eps.getUserInfo(name);
                	handler.sendEmptyMessage(1);
                } catch (Exception e) {
                	e.printStackTrace();
                }
            };
        };
        t.start();
	}
	
}
