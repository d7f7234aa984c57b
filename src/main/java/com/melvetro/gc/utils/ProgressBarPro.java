/*
 * Maps a download percentage to one of eleven progress drawables, each looked up by name through
 * MyApplication.getNewId.
 */
package com.melvetro.gc.utils;

import android.content.Context;

public class ProgressBarPro {

	private Context mContext;
	
	public ProgressBarPro(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Each band of ten picks the next drawable: 1 to 10 gives wf_downloading2, 45 gives
	 * wf_downloading6, 91 to 100 gives wf_downloading11. Zero, negatives and values above 100 all
	 * get wf_downloading1, and the initial 1 is always replaced.
	 */
	public int getBackGroundResource(int progress ){
		int id = 1;
		
		if( progress >0 && progress <=10 ){
			
				id = MyApplication.getNewId("drawable", "wf_downloading2");
		}else
		if( progress >10 && progress <=20 ){
				id = MyApplication.getNewId("drawable", "wf_downloading3");
		}else
		if( progress >20 && progress <=30 ){
				id = MyApplication.getNewId("drawable", "wf_downloading4");
		}else
		if( progress >30 && progress <=40 ){
				id = MyApplication.getNewId("drawable", "wf_downloading5");
		}else
		if( progress >40 && progress <=50 ){
				id = MyApplication.getNewId("drawable", "wf_downloading6");
		}else
		if( progress >50 && progress <=60 ){
				id = MyApplication.getNewId("drawable", "wf_downloading7");
		}else
		if( progress >60 && progress <=70 ){
				id = MyApplication.getNewId("drawable", "wf_downloading8");
		}else
		if( progress >70 && progress <=80 ){
				id = MyApplication.getNewId("drawable", "wf_downloading9");
		}else
		if( progress >80 && progress <=90 ){
				id = MyApplication.getNewId("drawable", "wf_downloading10");
		}else
		if( progress >90 && progress <=100 ){
				id = MyApplication.getNewId("drawable", "wf_downloading11");
		}else{
				id = MyApplication.getNewId("drawable", "wf_downloading1");
		}
		
		return id;
	}
	
}
