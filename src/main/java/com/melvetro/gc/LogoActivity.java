/*
 * Runs the splash screen: it shows a frame animation, connects to the EasyPlayService for the
 * channel on a worker thread, initialises ShareSDK, records the launch time and picks a storage
 * path under /mnt. Each time the activity resumes it checks the network. Without a connection it
 * offers to quit, open wireless settings or carry on; with one, or after carrying on, initAll
 * starts the stat, update, game-list, message and login utilities. A worker thread in initAll
 * clears old data on the first run only and then posts GOTO_MAIN_ACTIVITY after 2000 ms. The
 * handler stores online state for messages 20 and 21, and on GOTO_MAIN_ACTIVITY opens MainActivity
 * only when external storage is mounted.
 */
package com.melvetro.gc;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.AppPreferencesUtil;
import com.melvetro.gc.utils.AppUpdateUtil;
import com.melvetro.gc.utils.ImageLoader;
import com.melvetro.gc.utils.InstallSataUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.MyGameUtil;
import com.melvetro.gc.utils.NetWorkIsConnect;
import com.melvetro.gc.utils.SysInfoUtil;
import com.melvetro.gc.utils.UserCenterUtil;
import com.melvetro.gc.utils.UserPreferenceUtil;
import com.melvetro.gc.utils.task.TaskManager;
import com.melvetro.gc.widget.CustomDialog;
import com.game.gc.R;
import com.privaria.easyplay.service.EasyPlayService;

import java.io.File;

public class LogoActivity extends Activity {
    /**
     * Set to whatever UserCenterUtil.loginWhenLogo returns in initAll.
     */
    private String userName = null;
    private String userPass = null;
    private ImageView image = null;
    private AnimationDrawable animImage = null;
    private String TAG = "LogoActivity";
    private Context mContext;
    private UserCenterUtil userUtil;
    /**
     * Message code the handler treats as "leave the splash"; initAll's worker thread sends it with
     * a 2000 ms delay.
     */
    private static final int GOTO_MAIN_ACTIVITY = 2000;
    
    /**
     * Runs the service lookup off the UI thread so onCreate does not wait for it; any exception is
     * swallowed, so a failed connection leaves the splash running as normal.
     */
    public void startXMPPClient(){
    	new Thread(){
    		@Override
    		public void run() {
    			try {
    				  EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
    			} catch (Exception e) {
    				
    			}
    		}
    	}.start();
    	
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wf_logo);
        // The application context is kept so that utilities and the handler hold no reference to
        // this activity; starting an activity from it needs FLAG_ACTIVITY_NEW_TASK, which the
        // handler adds.
        mContext = LogoActivity.this.getApplicationContext();
        // Called before startXMPPClient and initAll, which both read MyApplication.CHANNEL_ID.
        MyApplication.getInstance().getChannelId(mContext);
        startXMPPClient();
        ShareSDK.initSDK(mContext);
        MyApplication.getInstance().addActivity(this);
        // 检测sdcard上的转载地址
     	scanSDcard();
        image = (ImageView) findViewById(R.id.wf_round);
        // The wf_round background must be an animation-list drawable or this cast throws; the
        // animation is started in onWindowFocusChanged once the window is showing.
        animImage = (AnimationDrawable) image.getBackground();
    	UserPreferenceUtil.setLongPref(mContext, "lasttime", System.currentTimeMillis());
    	TaskManager.getInstance(this).getTaskList(handler);
    }
    
    
    /**
     * Stores the first /mnt entry whose absolute path contains "sd" in ImageLoader.IMG_PATH, for
     * example /mnt/sdcard. If /mnt cannot be listed (null) or no entry matches, IMG_PATH keeps its
     * previous value.
     */
    private void scanSDcard()
    {
    	File file = new File("/mnt");
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++)
        {
			String path = files[i].getAbsolutePath();
			if(path.contains("sd")){
				ImageLoader.IMG_PATH = path;
				return;
			}
		}
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on returning from the wireless settings screen opened by the dialog,
        // so the network check is repeated then.
        if (!NetWorkIsConnect.theNetIsOK(this)) {
            createInternetDialog();
        } else {
            initAll();
        }
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && animImage != null) {
            animImage.start();
        }
    }



    /**
     * Every step here is run again each time the activity resumes with a working network, or when
     * the user picks "go on" in the no-network dialog.
     */
    private void initAll() {
    	  //首次启动，安装统计上报
    	    InstallSataUtil installStatUtil = new InstallSataUtil(mContext);
    	    installStatUtil.serverStat(MyApplication.CHANNEL_ID);

        //更新版本
        AppUpdateUtil appUpdate = new AppUpdateUtil(mContext);
        appUpdate.getData();

        //更新列表
        MyGameUtil mGameUtil = new MyGameUtil(mContext);
        mGameUtil.updateStatContent();

        //登录
        userUtil = new UserCenterUtil(mContext);
        //新消息
        SysInfoUtil sysinfo = new SysInfoUtil(mContext);
        sysinfo.getNewList(null, false);

        //登录
        userName = new UserCenterUtil(mContext).loginWhenLogo(handler);

        // The cleanup runs on a worker thread so file deletion stays off the UI thread. The
        // handler was created on the main thread, so the delayed message is still handled there.
        new Thread() {
        	public void run() {
                // The "isFirstRun192" flag defaults to true. setInstalled is called after the try
                // block, so the flag is cleared even if a cleanup step throws.
                if (isFirstRun()) {
                    //首次启动时清理旧数据
                    try {
                        deleteImageCache();//删除图片缓存
                        deleteActivities();//删除活动
                        deleteNotifications();//删除消息
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setInstalled();
                }
        		handler.sendEmptyMessageDelayed(GOTO_MAIN_ACTIVITY, 2000);
        	}
        }.start();
    }

    /**
     * The three buttons do different things: quit finishes the splash, settings opens the system
     * wireless settings (onResume checks again on return), and the third button calls initAll
     * without a network. The third button's string is looked up by name through getNewId.
     */
    private void createInternetDialog() {
        CustomDialog.Builder cb = new CustomDialog.Builder(this);
        cb.setTitle(R.string.wf_dialog_internet_note).setMessage(R.string.wf_dialog_internet_str).setIcon(R.drawable.wf_icon)
                .setPositiveButton(R.string.wf_dialog_quit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        LogoActivity.this.finish();
                    }
                })                         
                .setNegativeButton(R.string.wf_dialog_internet, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));

                    }
                }).setThirdButton(MyApplication.getNewId("string", "wf_dialog_goon"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        initAll();
                    }
                });
        CustomDialog dialog = cb.create();
        dialog.show();
    }
    
    /**
     * Shown when external storage is not mounted; OK dismisses the dialog and finishes the splash,
     * so MainActivity is never started.
     */
    private void sdCardNotReady() {
    	CustomDialog.Builder cb = new CustomDialog.Builder(this);
    	cb.setTitle(R.string.wf_note).setMessage(R.string.wf_sdcard_not_ready)
    	.setIcon(R.drawable.wf_icon).setPositiveButton(R.string.wf_ok, 
    	new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				dialog.dismiss();
    				LogoActivity.this.finish();
    			}
    	});
    	CustomDialog dialog = cb.create();
    	dialog.show();
    }

    /**
     * Deletes only the direct children of the image download directory. If listFiles returns null,
     * the loop's NullPointerException is caught by the surrounding catch.
     */
    public void deleteImageCache() {
        try {
            final File file = new File(ImageLoader.mDownloadDirImage);
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteActivities() {
        AppPreferencesUtil.setStringPref(mContext, "new_activites", "");
    }

    /**
     * Writes the marker "empty" under the "sysinfo" key. commit writes synchronously, which is
     * acceptable because this runs on initAll's worker thread.
     */
    public void deleteNotifications() {
        SharedPreferences sp = getSharedPreferences("sysinfo", MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("sysinfo", "empty");//清空
        ed.commit();
    }


    //实现handler接口
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20:
                	UserPreferenceUtil.setBooleanPref(mContext, "isonline", true);
                    break;
                case 21:
                	UserPreferenceUtil.setBooleanPref(mContext, "isonline", false);
                    break;
                    //跳入主界面
                case GOTO_MAIN_ACTIVITY:
                    //开启多任务下载
                    MultiDownloadService.StartMultiDownloadService(mContext);
            	 	// Any state other than MEDIA_MOUNTED, such as a shared or removed card, shows
            	 	// the dialog and stops here.
            	 	if(!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)){
            	 		sdCardNotReady();
            	 		return;
            	 	}
                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
       
        return false;
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
     
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        
        return false;
    }

  
    /**
     * Returns false without calling super, so no key event, including back, reaches the splash
     * views. The dialogs have their own windows and still get input.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
      
        return false;
    }

    /**
     * Touch events are likewise never passed to the splash window, so the user cannot interact
     * with it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
      
        return false;
    }

    /**
     * Pairs with isFirstRun; once this is false, later launches skip the cache, activity and
     * message cleanup.
     */
    private void setInstalled() {
        AppPreferencesUtil.setBooleanPref(mContext, "isFirstRun192", false);
    }

    public boolean isFirstRun() {
        return AppPreferencesUtil.getBooleanPref(mContext, "isFirstRun192", true);
    }

}
