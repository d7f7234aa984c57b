/*
 * Opens the game detail screen (WF_GameDetail_Activity) for a game, or the system uninstall prompt
 * for a package name. goGameDetailto and goCommensto are the entry points for an Application bean:
 * they pick the free or paid variant from its price, and each variant copies the bean's fields
 * into a Bundle under fixed keys. The "tabpage" extra is 0 for the detail variants and 1 for the
 * comment variants. goGameDetail fills the same keys from a GameInfor instead. Every launch goes
 * through the Context given to the constructor.
 */
package com.melvetro.gc.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.melvetro.gc.MainActivity;
import com.melvetro.gc.activity.WF_GameDetail_Activity;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.bean.v1_9_3.OnlinePicture;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类说明：游戏详情
 */
public class GameDetail {
	/**
	 * Context that every startActivity call in this class goes through. No FLAG_ACTIVITY_NEW_TASK
	 * is added to these intents, so callers should pass an Activity context.
	 */
	Context mContext;
	public GameDetail(Context mContext)
	{
		this.mContext = mContext;
	}
	
	/**
	 * Routes to the free or paid detail page, both opened on tab 0. A null price counts as free.
	 * Only a price above zero selects the paid variant, so 0 or a negative price both go to
	 * gotoGameDetailActivity.
	 */
	public void goGameDetailto(Application msg)
	{
		if (msg != null)
		{
		     // Registers the app with MainActivity.tau when it is set. Any exception is printed
		     // and ignored so navigation still happens.
		     try {
		 		if(MainActivity.tau!=null){
					 MainActivity.tau.addApplication(msg);
				 }
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Checked before the comparison below, because unboxing a null price there would
			// throw.
			if(msg.getPrice()==null){
				gotoGameDetailActivity(msg);
	            return;
			}
			// For example, a price of 1.5 goes to the paid screen and a price of 0 goes to the
			// free one.
			if (msg.getPrice()>0)
			{
				gotoGameDetailForPayGameActivity(msg);
			}else{
				gotoGameDetailActivity(msg);
			}
		}	
	}
	
	/**
	 * Same routing as goGameDetailto, but the targets open the screen on tab 1 instead of tab 0.
	 */
	public void goCommensto(Application msg){
		if (msg != null){
			//add to cache whriet list
			try {
		 		 if(MainActivity.tau!=null){
					 MainActivity.tau.addApplication(msg);
				 }
			} catch (Exception e) {
				e.printStackTrace();
			}	
			if(msg.getPrice()==null){			
	            gotoGameCommensActivity(msg);
	            return;
			}	
			if (msg.getPrice()>0){
				gotoCommensForPayGameActivity(msg);
			}else{
				gotoGameCommensActivity(msg);
			}
		}
	}
	/**
	 * Builds the full free-game Bundle and opens the detail screen on tab 0. It registers the app
	 * with MainActivity.tau itself, so when reached through goGameDetailto that registration runs
	 * twice.
	 */
	public void gotoGameDetailActivity(Application msg)
	{
		if (msg != null)
		{
			  try {
				if(MainActivity.tau!=null){
					 MainActivity.tau.addApplication(msg);
				}
			} catch (Exception e) {
				
				e.printStackTrace();
			}  
		    Intent intent = new Intent();
			intent.setClass(mContext, WF_GameDetail_Activity.class);// WF_GameDetail_Activity
			Bundle bundle = new Bundle();
			bundle.putInt("commentnum", msg.getCommentNum());//评论总数
			bundle.putLong("appID", msg.getId().intValue());
			bundle.putString("appName", msg.getAppName());
			bundle.putString("packageName", msg.getPackageName());
			bundle.putString("downloadUrl", msg.getDownloadUrl());
			bundle.putString("imageName", msg.getIcon());//image_ico 游戏图标
			bundle.putString("packagesize", msg.getSize());
			bundle.putString("version", msg.getVersion());
			// A missing version code is sent as 0 rather than left out, so the receiver always
			// finds a long under "versionCode".
			bundle.putLong("versionCode", msg.getVersionCode()==null?0:msg.getVersionCode().longValue());
			bundle.putString("type", msg.getAppTypeName());
			bundle.putLong("ding",msg.getDingNum().intValue());
			// The upload time is formatted as year-month-day text, so the receiver gets a string,
			// not a timestamp.
			bundle.putString("date",DateFormat.format("yyyy-MM-dd", msg.getUploadTime()).toString());
			bundle.putString("pingce", msg.getEvaluation());
			bundle.putString("gonglve", msg.getStrategy());
			bundle.putString("cundang", msg.getArchive());
			// A missing left icon value is sent as 0.
			bundle.putLong("lefticon", msg.getLeftUpIcon()==null?0:msg.getLeftUpIcon().intValue());
			bundle.putString("detailurl", msg.getDescriptionUrl());
			// The APK file name is the numeric id followed by ".apk"; for example, id 42 gives
			// "42.apk".
			StringBuffer s = new StringBuffer().append(msg.getId()+"");
			String apkname =s.append(".apk").toString();
			bundle.putString("packageAPKname", apkname);
			
			bundle.putString("gameintroduce", msg.getDescription());
			List<OnlinePicture> pictures = msg.getPics();
			// Keeps only the address of each picture, in list order. A null or empty list stores
			// null under "pics", so the receiver must handle a missing list.
			if(pictures!=null&&pictures.size()>0){
				ArrayList<String> mylist = new ArrayList<String>();
				for( int i = 0; i < pictures.size(); i++){
					OnlinePicture picture = pictures.get(i);
					mylist.add(picture.getAddress());
				}
				bundle.putStringArrayList("pics", mylist);
			}else{
				bundle.putStringArrayList("pics", null);
			}
			// The icon URL is the icon name appended to a fixed server path. A null icon name
			// becomes the text "null" at the end of the URL.
			String img =  "http://203.0.113.10/weifeng/" + msg.getIcon();
			bundle.putString("imageIcoUri", img);
			intent.putExtras(bundle);
			// "tabpage" is put directly on the intent after the Bundle, as a separate int extra.
			intent.putExtra("tabpage", 0);
			mContext.startActivity(intent);		
		}
		
		
	}
	
	/**
	 * Paid variant for tab 0. It does not register the app with MainActivity.tau, and it leaves
	 * out the "pingce", "gonglve", "cundang", "lefticon" and "detailurl" keys. Instead it adds
	 * "isPay" and both prices.
	 */
	public void gotoGameDetailForPayGameActivity(Application msg)
	{
		if (msg != null){
		    Intent intent = new Intent();
			intent.setClass(mContext, WF_GameDetail_Activity.class);// WF_GameDetail_Activity
			Bundle bundle = new Bundle();
			bundle.putBoolean("isPay", true);
			// Both prices are unboxed into floats, so getPrice and getPriceAfterDiscount must both
			// be non-null here.
			bundle.putFloat("appOldPrice",  msg.getPrice());
			bundle.putFloat("appNewPrice",  msg.getPriceAfterDiscount());
			bundle.putInt("commentnum", msg.getCommentNum());
			bundle.putLong("appID", msg.getId().intValue());
			bundle.putString("appName", msg.getAppName());
			bundle.putString("packageName", msg.getPackageName());
			bundle.putString("downloadUrl", msg.getDownloadUrl());
			bundle.putString("imageName", msg.getIcon());
			bundle.putString("packagesize", msg.getSize());
			bundle.putString("version", msg.getVersion());
			bundle.putLong("versionCode", msg.getVersionCode()==null?0:msg.getVersionCode().longValue());
			bundle.putString("type", msg.getAppTypeName());
			bundle.putLong("ding",msg.getDingNum().intValue());
			bundle.putString("date",DateFormat.format("yyyy-MM-dd", msg.getUploadTime()).toString());
			StringBuffer s = new StringBuffer().append(msg.getId()+"");
			String apkname =s.append(".apk").toString();
			bundle.putString("packageAPKname", apkname);
			bundle.putString("gameintroduce", msg.getDescription());
			List<OnlinePicture> pictures = msg.getPics();
			if(pictures!=null&&pictures.size()>0){
				ArrayList<String> mylist = new ArrayList<String>();
				for( int i = 0; i < pictures.size(); i++){
					OnlinePicture picture = pictures.get(i);
					mylist.add(picture.getAddress());
				}
				bundle.putStringArrayList("pics", mylist);
			}else{
				bundle.putStringArrayList("pics", null);
			}
			String img =  "http://203.0.113.10/weifeng/" + msg.getIcon();
			bundle.putString("imageIcoUri", img);
			intent.putExtras(bundle);
			intent.putExtra("tabpage", 0);
			mContext.startActivity(intent);	
			
		}
	}
	
	/**
	 * Paid variant for the comment tab. Its keys match gotoGameDetailForPayGameActivity exactly;
	 * only "tabpage" differs, set to 1.
	 */
	public void gotoCommensForPayGameActivity(Application msg){
		if (msg != null){
		    Intent intent = new Intent();
			intent.setClass(mContext, WF_GameDetail_Activity.class);// WF_GameDetail_Activity
			Bundle bundle = new Bundle();
			bundle.putBoolean("isPay", true);
			bundle.putFloat("appOldPrice",  msg.getPrice());
			bundle.putFloat("appNewPrice",  msg.getPriceAfterDiscount());
			bundle.putInt("commentnum", msg.getCommentNum());
			bundle.putLong("appID", msg.getId().intValue());
			bundle.putString("appName", msg.getAppName());
			bundle.putString("packageName", msg.getPackageName());
			bundle.putString("downloadUrl", msg.getDownloadUrl());
			bundle.putString("imageName", msg.getIcon());
			bundle.putString("packagesize", msg.getSize());
			bundle.putString("version", msg.getVersion());
			bundle.putLong("versionCode", msg.getVersionCode()==null?0:msg.getVersionCode().longValue());
			bundle.putString("type", msg.getAppTypeName());
			bundle.putLong("ding",msg.getDingNum().intValue());
			bundle.putString("date",DateFormat.format("yyyy-MM-dd", msg.getUploadTime()).toString());
			StringBuffer s = new StringBuffer().append(msg.getId()+"");
			String apkname =s.append(".apk").toString();
			bundle.putString("packageAPKname", apkname);
			bundle.putString("gameintroduce", msg.getDescription());
			List<OnlinePicture> pictures = msg.getPics();
			if(pictures!=null&&pictures.size()>0){
				ArrayList<String> mylist = new ArrayList<String>();
				for( int i = 0; i < pictures.size(); i++){
					OnlinePicture picture = pictures.get(i);
					mylist.add(picture.getAddress());
				}
				bundle.putStringArrayList("pics", mylist);
			}else{
				bundle.putStringArrayList("pics", null);
			}
			String img =  "http://203.0.113.10/weifeng/" + msg.getIcon();
			bundle.putString("imageIcoUri", img);
			intent.putExtras(bundle);
			// Tab 1 makes the detail screen open on its comments page instead of the description.
			intent.putExtra("tabpage", 1);
			mContext.startActivity(intent);	
			
		}
	}
	/**
	 * Free comment variant. It has the same registration and keys as gotoGameDetailActivity, but
	 * "tabpage" is 1.
	 */
	public void gotoGameCommensActivity(Application msg){
		if (msg != null){
		    try {
				if(MainActivity.tau!=null){
					 MainActivity.tau.addApplication(msg);
				}
			} catch (Exception e) {
				
				e.printStackTrace();
			}  
		    Intent intent = new Intent();
			intent.setClass(mContext, WF_GameDetail_Activity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("commentnum", msg.getCommentNum());//评论总数
			bundle.putLong("appID", msg.getId().intValue());
			bundle.putString("appName", msg.getAppName());
			bundle.putString("packageName", msg.getPackageName());
			bundle.putString("downloadUrl", msg.getDownloadUrl());
			bundle.putString("imageName", msg.getIcon());//image_ico 游戏图标
			bundle.putString("packagesize", msg.getSize());
			bundle.putString("version", msg.getVersion());
			bundle.putLong("versionCode", msg.getVersionCode()==null?0:msg.getVersionCode().longValue());
			bundle.putString("type", msg.getAppTypeName());
			bundle.putLong("ding",msg.getDingNum().intValue());
			bundle.putString("date",DateFormat.format("yyyy-MM-dd", msg.getUploadTime()).toString());
			bundle.putString("pingce", msg.getEvaluation());
			bundle.putString("gonglve", msg.getStrategy());
			bundle.putString("cundang", msg.getArchive());
			bundle.putLong("lefticon", msg.getLeftUpIcon()==null?0:msg.getLeftUpIcon().intValue());
			bundle.putString("detailurl", msg.getDescriptionUrl());
			StringBuffer s = new StringBuffer().append(msg.getId()+"");
			String apkname =s.append(".apk").toString();
			bundle.putString("packageAPKname", apkname);			
			bundle.putString("gameintroduce", msg.getDescription());
			List<OnlinePicture> pictures = msg.getPics();
			if(pictures!=null&&pictures.size()>0){
				ArrayList<String> mylist = new ArrayList<String>();
				for( int i = 0; i < pictures.size(); i++){
					OnlinePicture picture = pictures.get(i);
					mylist.add(picture.getAddress());
				}
				bundle.putStringArrayList("pics", mylist);
			}else{
				bundle.putStringArrayList("pics", null);
			}
			String img =  "http://203.0.113.10/weifeng/" + msg.getIcon();
			bundle.putString("imageIcoUri", img);
			intent.putExtras(bundle);
			intent.putExtra("tabpage", 1);
			mContext.startActivity(intent);	
			
		}
	}
	
	/**
	 * Opens the detail screen from a GameInfor. It puts no "tabpage" or "isPay" extra. It takes
	 * the date, APK name, picture list and icon URL as already stored, rather than deriving them.
	 * getmGameCommentCounts returns an Integer that putInt unboxes, so it must be set before this
	 * call.
	 */
	public void goGameDetail(GameInfor msg)
	{
		if (msg != null)
		{
		    Intent intent = new Intent();
			intent.setClass(mContext, WF_GameDetail_Activity.class);// WF_GameDetail_Activity
			Bundle bundle = new Bundle();
			bundle.putInt("commentnum", msg.getmGameCommentCounts());
			bundle.putLong("appID", msg.GetGameID());
			bundle.putString("appName", msg.GetGameName());
			bundle.putString("packageName", msg.GetPackageName());
			bundle.putString("downloadUrl", msg.GetDownUri());
			bundle.putString("imageName", msg.GetIcoName());
			bundle.putString("packagesize", msg.GetPackageSize());
			bundle.putString("packageAPKname", msg.GetGameAPKname());
			bundle.putString("version", msg.GetGameVersion());
			bundle.putLong("versionCode", msg.GetGameVersionCode());
			bundle.putString("type", msg.GetGameType());
			bundle.putString("date",msg.GetGameDate());
			bundle.putLong("ding",msg.GetGameDing());
			bundle.putString("gameintroduce", msg.GetGameIntroduce());
			bundle.putStringArrayList("pics", msg.GetGamePicsList());
			bundle.putString("imageIcoUri",msg.GetGameIcoUri());
			intent.putExtras(bundle);
			mContext.startActivity(intent);	
			
		}
	}
	
	/**
	 * Starts the system uninstall dialog for the package; for example, "com.example.game" becomes
	 * the URI "package:com.example.game".
	 */
	public void uninstallpkg(String pname) {

		String pack = "package:" + pname;

		Uri packageURI = Uri.parse(pack);

		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);

		mContext.startActivity(uninstallIntent);
	}

}
