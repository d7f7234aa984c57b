/*
 * A composite download button for list rows that inflates its own layout and keeps the button, a
 * state background and a progress image. Callers attach click handling through getDownLoadBtn and
 * drive the visuals by passing a state code to setDownLoadState and a percentage to
 * setDownLoadPro.
 */
package com.melvetro.gc.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvetro.gc.utils.MyApplication;

/**
 *在listview中使用的下载按钮
 */
public class DownLoadBtnForList extends LinearLayout {
	
	private Context mContext;
	private Button wf_downloadbtn;//下载按钮
	private ImageView wf_downloadstate;//下载状态背景
	private ImageView wf_downloadpro;//下载进度
	
	public DownLoadBtnForList(Context context, AttributeSet attrs){
		super(context,attrs);
		mContext = context;
		// Inflated with a null parent and then added, so the layout's root layout params are not
		// used; addView gives it this LinearLayout's default params.
		View v = View.inflate(mContext, MyApplication.getNewId("layout", "wf_downloadbtn"), null);
		wf_downloadbtn = (Button)v.findViewById(MyApplication.getNewId("id", "wf_downloadbtn"));
		wf_downloadstate = (ImageView)v.findViewById(MyApplication.getNewId("id", "wf_downloadstate"));
		wf_downloadpro = (ImageView)v.findViewById(MyApplication.getNewId("id", "wf_downloadpro"));
		addView(v);
	}

	/**获取下载按钮*/
	public Button getDownLoadBtn() {
		return wf_downloadbtn;
	}
	
	/**
	 * 修改按钮状态
	 * @param downloadstate
	 */
	public void setDownLoadState(int downloadstate) {
			// Codes 1 and 2 share one drawable, and drawable numbers do not follow the codes (3
			// uses state5, 5 uses state3); codes outside 0 to 6 leave the current image unchanged.
			if(downloadstate == 0){//初始状态
				wf_downloadstate.setImageResource(MyApplication.getNewId("drawable", "wf_download_state1"));
			}else if(downloadstate == 1||downloadstate == 2){//取消状态
				wf_downloadstate.setImageResource(MyApplication.getNewId("drawable", "wf_download_state2"));
			}else if(downloadstate == 3){//排队状态
				wf_downloadstate.setImageResource(MyApplication.getNewId("drawable", "wf_download_state5"));
			}else if(downloadstate == 4){//下载状态
				wf_downloadstate.setImageResource(MyApplication.getNewId("drawable", "wf_download_state4"));
			}else if(downloadstate == 5){//暂停状态
				wf_downloadstate.setImageResource(MyApplication.getNewId("drawable", "wf_download_state3"));
			}else if(downloadstate == 6){//安装状态
				wf_downloadstate.setImageResource(MyApplication.getNewId("drawable", "wf_download_state6"));
			}
	}
	
	/**
	 * 更新下载进度
	 */
	public void setDownLoadPro(int downloadPro){
			// Each band of ten percent picks one of ten drawables, e.g. 9 gives pro1, 45 gives
			// pro5 and 100 gives pro10; 0, negatives and values above 100 reach the last branch,
			// where resource 0 clears the image.
			if(downloadPro>0&&downloadPro<10){
				wf_downloadpro.setImageResource(MyApplication.getNewId("drawable", "wf_downloadingpro1"));
			}else if(downloadPro>=10&&downloadPro<20){
				wf_downloadpro.setImageResource(MyApplication.getNewId("drawable", "wf_downloadingpro2"));
			}else if(downloadPro>=20&&downloadPro<30){
				wf_downloadpro.setImageResource(MyApplication.getNewId("drawable", "wf_downloadingpro3"));
			}else if(downloadPro>=30&&downloadPro<40){
				wf_downloadpro.setImageResource(MyApplication.getNewId("drawable", "wf_downloadingpro4"));
			}else if(downloadPro>=40&&downloadPro<50){
				wf_downloadpro.setImageResource(MyApplication.getNewId("drawable", "wf_downloadingpro5"));
			}else if(downloadPro>=50&&downloadPro<60){
				wf_downloadpro.setImageResource(MyApplication.getNewId("drawable", "wf_downloadingpro6"));
			}else if(downloadPro>=60&&downloadPro<70){
				wf_downloadpro.setImageResource(MyApplication.getNewId("drawable", "wf_downloadingpro7"));
			}else if(downloadPro>=70&&downloadPro<80){
				wf_downloadpro.setImageResource(MyApplication.getNewId("drawable", "wf_downloadingpro8"));
			}else if(downloadPro>=80&&downloadPro<90){
				wf_downloadpro.setImageResource(MyApplication.getNewId("drawable", "wf_downloadingpro9"));
			}else if(downloadPro>=90&&downloadPro<=100){
				wf_downloadpro.setImageResource(MyApplication.getNewId("drawable", "wf_downloadingpro10"));
			}else{
				wf_downloadpro.setImageResource(0);
			}
	}
}
