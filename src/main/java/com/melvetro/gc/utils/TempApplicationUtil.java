/*
 * In-memory store of Application objects keyed by id. It lets counts for comments, likes and
 * downloads be bumped locally on the cached object. The first object added for an id is kept;
 * later adds with the same id are ignored.
 */
package com.melvetro.gc.utils;

import android.content.Context;

import com.privaria.easyplay.bean.v1_9_3.Application;

import java.util.HashMap;

public class TempApplicationUtil {
	private Context mContext;
	private HashMap<Integer, Application> tempApplications;
	
	public TempApplicationUtil(Context mContext) {
		this.mContext = mContext;
		tempApplications = new HashMap<Integer, Application>();
	}

	public void updateComments(int appId){
		Application app = tempApplications.get(appId);
		// Ids not in the store are ignored. Example: a cached commentNum of 3 becomes 4.
		if (app != null) {
			app.setCommentNum(app.getCommentNum() + 1);
			tempApplications.remove(appId);
			tempApplications.put(appId, app);
		}
	}
	
	public void updateDing(int appId){
		Application app = tempApplications.get(appId);
		if (app != null) {
			app.setDingNum(app.getDingNum() + 1);
			tempApplications.remove(appId);
			tempApplications.put(appId, app);
		}
	}
	
	public void updateDownload(int appId){
		Application app = tempApplications.get(appId);
		if (app != null) {
			app.setDownloadNum(app.getDownloadNum() + 1);
			tempApplications.remove(appId);
			tempApplications.put(appId, app);
		}
	}
	
	public void addApplication(Application app){
		// An app whose id is already stored is not replaced, so earlier counter updates survive.
		boolean isExist = isExist(app.getId());
		if (!isExist) {
			tempApplications.put(app.getId(), app);
		}
	}
	
	public boolean isExist(int appId){
		Application app = getApplication(appId);
		if (app != null) {
			return true;
		}else{
			return false;
		}
	}
	
	public Application getApplication(int appId){
		return tempApplications.get(appId);
	}
}
