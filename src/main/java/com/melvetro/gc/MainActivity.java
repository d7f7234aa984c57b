/*
 * Builds the home screen by hosting six tab activities in a LocalActivityManager and showing each
 * one's decor view as a ViewPager page. A row of six radio buttons in a HorizontalScrollView
 * follows the pager: checking a button selects its page, and selecting a page checks its button
 * and scrolls the strip. Static state is shared with other code: the pager, the menuONOFF swipe
 * flag and a list of per-page handlers indexed by page position. The first time a page is selected
 * it gets REFRESH then SETADAPTER; after that, onResume sends only SETADAPTER. Menu and back keys
 * go to the current page's window first. At startup the recommendation list is opened either
 * directly on the first run or after a server version check.
 */
package com.melvetro.gc;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melvetro.gc.activity.RegisterActivity;
import com.melvetro.gc.activity.WF_MainRecList_Activity;
import com.melvetro.gc.activity.WF_MyGameDesk_Activity;
import com.melvetro.gc.utils.AppPreferencesUtil;
import com.melvetro.gc.utils.DensityUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.StatisticsUtil;
import com.melvetro.gc.utils.TempApplicationUtil;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.melvetro.gc.utils.VersionUtils;
import com.melvetro.gc.widget.MainTitle;
import com.game.gc.R;
import com.privaria.easyplay.service.EasyPlayService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

public class MainActivity extends Activity implements CompoundButton.OnCheckedChangeListener{
	Context mContext;
	//主页面
	public static ViewPager mPager;
	private List<View> listViews;
	private int pageHeight = 0;
	//viewpager滑动页码的当前页
	private int curP = 0;
	//viewpager滑动页码的前一页
	private int prvP = -1;//缺省值不能为0
	private ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
	/**
	 * Holds one flag per page in page order. Each starts true and is set to false when that page
	 * is first selected.
	 */
	public LinkedList<Boolean> isFirstList = new LinkedList<Boolean>();
	
	//禁止左右对翻的标志，关闭左右滑动事件，主要针对上下滑动与左右滑动的冲突，开启则禁止左右滑动
	public static boolean menuONOFF = true;
	//臨時緩存application樣例
	public static TempApplicationUtil tau;


	LocalActivityManager manager = null;
	public static final int REFRESH = 2000; 
	public static final int SETADAPTER = 2001;
	/**
	 * Read by page index in onResume and onPageSelected, so it must hold a handler for a page
	 * before that page is selected or resumed, or get throws IndexOutOfBoundsException.
	 */
	public static LinkedList<Handler> handlers = new LinkedList<Handler>();
	private TextView taskTitle,taskContent;
	private View taskView;
	private ViewFlipper taskFlipper;
	//textwidth 获取textButton的宽度
	private int textWidth;
	
	private MainTitle mt;
	private Timer taskTimer;
	private static final int TASK_POPUP_SHOW = 1;
	private static final int TASK_POPUP_REFRESH = 2;
	private RadioButton featuredButton ,hottestButton ,newestButton ,eventsButton ,categoriesButton ,topicsButton ;
	private HorizontalScrollView hsv;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext= this;
		MyApplication.getInstance().getChannelId(mContext);
		setContentView(R.layout.main);
		// Must come before InitTextView, which divides MyApplication.width, set here, to size the
		// tab buttons.
		initOn_Off();

		mt = (MainTitle)findViewById(R.id.maintitle);
		// The manager is created and resumed before InitViewPager starts the tab activities inside
		// it.
		manager = new LocalActivityManager(MainActivity.this,true);
		manager.dispatchCreate(savedInstanceState);
		manager.dispatchResume();
		//检查更新版本
		VersionUtils.getInstance().checkVersion(mContext,true);
		
		InitTextView();
		InitViewPager();
		MyApplication.getInstance().finishActivity(0);
		// On the first launch of this screen the recommendation list opens straight away. Later
		// launches leave the choice to the server version check in showRec.
		if(AppPreferencesUtil.getBooleanPref(mContext,"isFirstRunForMain", true)){
			AppPreferencesUtil.setBooleanPref(mContext,"isFirstRunForMain", false);
			handler.sendEmptyMessage(0);
		}else{
			showRec();
		}
      	AppPreferencesUtil.setBooleanPref(mContext,"showtaskclick", true);
	}
	
	/**
	 * The service call runs on a worker thread. A page version other than 0 posts message 0, which
	 * the main-thread handler turns into starting WF_MainRecList_Activity. On an exception the
	 * stack trace is printed and no list opens.
	 */
	private void showRec(){
		
		new Thread(){
			public void run() {
				try {
					int version = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID).getPageVersion(19);
					if(version != 0){
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			};
		}.start();
	}

	private void InitImageView(){
		final RelativeLayout gameRl = (RelativeLayout)findViewById(R.id.wf_main_pagerl);
		ViewTreeObserver vto = gameRl.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// The listener is removed on the first callback, so pageHeight is measured only
				// once after the first layout.
				gameRl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				pageHeight = gameRl.getHeight();
			}
		});
		
		final ImageView imgMyGame = (ImageView)findViewById(R.id.wf_img_mygame);
		
		//屏幕宽、高
		DisplayMetrics dm = getResources().getDisplayMetrics();
		final int screenWidth = dm.widthPixels;
		final int screenHeight = dm.heightPixels;
		imgMyGame.setOnTouchListener(new View.OnTouchListener() {
			int lastX, lastY,height = 0;
			//判断按钮是否被拖动
			boolean isMoved = false;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					imgMyGame.setBackgroundResource(R.drawable.wf_main_mygame1);
					
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					isMoved = false;
					break;
					
				case MotionEvent.ACTION_MOVE:
					// When the page area has been measured, its height bounds the drag; otherwise
					// the full screen height is used.
					if(pageHeight != 0)
						height = pageHeight;
					else height = screenHeight;
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					// Movement beyond 10 px on either axis marks a drag, so the later ACTION_UP is
					// not treated as a tap.
					if(Math.abs(dx) > 10 || Math.abs(dy) > 10)
						isMoved = true;
					
					int left = v.getLeft() + dx;
					int top = v.getTop() + dy;
					int right = v.getRight() + dx;
					int bottom = v.getBottom() + dy;

					// Clamping keeps the view's size. For example, with screenWidth 720, a 100 px
					// wide view and left 650, right becomes 750; that exceeds 720, so right is set
					// to 720 and left to 620.
					if (left < 0) {
						left = 0;
						right = left + v.getWidth();
					}
					
					if (right > screenWidth) {
						right = screenWidth;
						left = right - v.getWidth();
					}
					if (top < 0) {
						top = 0;
						bottom = top + v.getHeight();
					}
					
					if (bottom > height) {
						bottom = height;
						top = bottom - v.getHeight();
					}

					v.layout(left, top, right, bottom);

					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
				
					break;
					
				case MotionEvent.ACTION_UP:
					imgMyGame.setBackgroundResource(R.drawable.wf_main_mygame);
					// A release without a drag counts as a tap: it records a statistic and opens
					// the game desk with the "fromMain" extra.
					if(!isMoved){
						new StatisticsUtil(mContext).addStatisticsRecord(0, 
								14, 2);
						Intent intent = new Intent(mContext,WF_MyGameDesk_Activity.class);
						intent.putExtra("fromMain",true);
						startActivity(intent);
						overridePendingTransition(R.anim.wf_push_up_in, 0);
					}
					break;
				}
				// Consumes every event so that this listener also receives ACTION_MOVE and
				// ACTION_UP.
				return true;
			}
		});
	}
	
	void initOn_Off(){

		tau =  new TempApplicationUtil(mContext);
		// Six flags, one for each pager page built in InitViewPager.
		for (int i = 0; i < 6; i++) 
		{
			isFirstList.add(i, true);
		}
	
		MyApplication.width = getWindowManager().getDefaultDisplay().getWidth();
		MyApplication.height = getWindowManager().getDefaultDisplay().getHeight();
	}
	
	@SuppressWarnings("unused")
	private void showRegActivity(){
		String name =  UserPreferenceUtil.getStringPref(mContext, "username", null);
		if(name == null){
			startActivity(new Intent(mContext,RegisterActivity.class));
		}
		return;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mt.checkNews();
		mt.checkTask();
		// Message TASK_POPUP_SHOW is posted 500 ms after resume.
		handler.sendEmptyMessageDelayed(TASK_POPUP_SHOW,500);
		if(mPager != null){
			int curPage = mPager.getCurrentItem();
			// Only a page that has already been shown is sent SETADAPTER here; a page not yet
			// shown gets its messages when it is first selected.
			boolean isFirst = isFirstList.get(curPage);
			if(!isFirst)
				handlers.get(curPage).sendEmptyMessage(SETADAPTER);
		}
	}
	
	@Override   
    protected void onStop() {
        super.onStop();
        // Cancelling and nulling the timer lets a later start create a new one.
        if(taskTimer != null){
        	taskTimer.cancel();
        	taskTimer = null;
        }
    }
	
	private void InitTextView(){
		// Four buttons fit across the screen less 16 dp. For example, 720 px at density 2 gives
		// (720 - 32) / 4 = 172 px, so the six buttons overflow and scroll inside hsv.
		textWidth = (MyApplication.width - DensityUtil.dip2px(mContext, 16)) / 4;
        hsv = (HorizontalScrollView)findViewById(R.id.hsv);
        //栏目的button
        featuredButton = (RadioButton)findViewById(R.id.text1);
        hottestButton = (RadioButton)findViewById(R.id.text2);
        newestButton = (RadioButton)findViewById(R.id.text3);
        eventsButton = (RadioButton)findViewById(R.id.text4);
        categoriesButton = (RadioButton)findViewById(R.id.text5);
        topicsButton = (RadioButton)findViewById(R.id.text6);
        
        radioButtons.add(featuredButton);
        radioButtons.add(hottestButton);
        radioButtons.add(newestButton);
        radioButtons.add(eventsButton);
        radioButtons.add(categoriesButton);
        radioButtons.add(topicsButton);
        
        for (RadioButton btn : radioButtons)
        {
			btn.setWidth(textWidth);
        	// Registers this activity so that checking a button moves the pager through
        	// onCheckedChanged.
        	btn.setOnCheckedChangeListener(this);
		}
	}
	
	private void InitViewPager(){
		mPager = (ViewPager)findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		listViews.clear();
		
		// The ids "A" to "F" match positions 0 to 5; dispatchKeyEvent rebuilds an id as 'A' +
		// position, so the id letters and the page order must stay aligned.
		listViews.add(0,getView("A",new Intent(mContext, MainTab1Activity.class)));
		listViews.add(1,getView("B",new Intent(mContext, MainTab2Activity.class)));
		listViews.add(2,getView("C",new Intent(mContext,MainTab3Activity.class)));
		listViews.add(3,getView("D",new Intent(mContext,MainTab4Activity.class)));
		listViews.add(4,getView("E",new Intent(mContext,MainTab5Activity.class)));
		listViews.add(5,getView("F", new Intent(mContext,MainTab6Activity.class)));
		// The adapter reports a fixed count of 6, so listViews must keep exactly six entries.
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setCurrentItem(0);
	}
	
	private View getView(String id, Intent intent) {
	    // Each page is the decor view of a child activity started under the given id.
	    return manager.startActivity(id, intent).getDecorView();
	}

	/**
	 * 菜单键和返回键交给当前页(页面弹出菜单、确认退出)，页面不处理的再由本界面处理
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int key = event.getKeyCode();
		if ((key == KeyEvent.KEYCODE_MENU || key == KeyEvent.KEYCODE_BACK) && mPager != null) {
			// For example, page 2 maps to id "C", which is MainTab3Activity. If that page consumes
			// the key, the event stops here; otherwise super handles it as usual.
			Activity page = manager.getActivity(String.valueOf((char) ('A' + mPager.getCurrentItem())));
			if (page != null && page.getWindow().getDecorView().dispatchKeyEvent(event)) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Pages are never recreated: destroyItem only detaches a view from the pager, and
	 * instantiateItem adds the same view back. saveState returns null, so nothing is stored.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;
		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public int getCount() {
			return 6;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(mListViews.get(position));
			return mListViews.get(position);
		}
		

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v==obj;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) 
		{
			// Scroll state 1 is ViewPager's dragging state.
			if(state == 1)
				menuONOFF = false;
			else menuONOFF = true;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			prvP = curP;
			curP = position;
			//按翻页方向滚动标签栏
			if(position == 1 && (prvP - curP) > 0){
				hsv.post(new Runnable() {  
		             @Override  
		             public void run() 
		             {  
		  	           
		            	  hsv.smoothScrollTo(-MyApplication.width, 0); 
		             }  
		         });
			}else if(position == 2 && (prvP - curP) < 0){
				hsv.post(new Runnable() {  
		             @Override  
		             public void run() 
		             {  
		  	           
		            	  hsv.smoothScrollTo(MyApplication.width,0); 
		             }  
		         });
			}else if(position == 3 && (prvP - curP) > 0){
				hsv.post(new Runnable() {  
		             @Override  
		             public void run() 
		             {  
		  	           
		            	  hsv.smoothScrollTo(-MyApplication.width,0); 
		             }  
		         });
			}else if(position == 4 && (prvP - curP) < 0){
				hsv.post(new Runnable() {  
		             @Override  
		             public void run() 
		             {  
		  	           
		            	  hsv.smoothScrollTo(MyApplication.width,0); 
		             }  
		         });
			}
				
			radioButtons.get(position).setChecked(true);
			// The flag is swapped in place at the same index. REFRESH and SETADAPTER are queued in
			// that order to the same handler, so the page handles them in that order.
			if(isFirstList.get(position)){
				isFirstList.remove(position);
				isFirstList.add(position,false);
				handlers.get(position).sendEmptyMessage(REFRESH);
				handlers.get(position).sendEmptyMessage(SETADAPTER);
			}
			
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a newly checked button moves the pager; unchecking is ignored.
		if(isChecked){
			if (buttonView.getId() == R.id.text1) {
				mPager.setCurrentItem(0);
			}else
				if (buttonView.getId() == R.id.text2) {
					mPager.setCurrentItem(1);
					}
				else if (buttonView.getId() == R.id.text3) {
					mPager.setCurrentItem(2);
					}
				else if (buttonView.getId() == R.id.text4) {
					mPager.setCurrentItem(3);
				}else if(buttonView.getId() == R.id.text5){
					mPager.setCurrentItem(4);
				}else if(buttonView.getId() == R.id.text6){
					mPager.setCurrentItem(5);
				}
		}
	}
	
	//实现handler接口
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mContext.startActivity(new Intent(MainActivity.this,WF_MainRecList_Activity.class));
				break;

			default:
				break;
			}
		}
	};

}
