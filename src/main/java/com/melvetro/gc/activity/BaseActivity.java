/*
 * Base screen that replaces the system options menu with a popup grid of six actions and makes a
 * first back press quit the whole application. The popup is built in onCreate and shown or hidden
 * from onMenuOpened when MainActivity.menuONOFF is set. Grid clicks are routed by position in
 * ItemClickEvent. Screens are started and quitting is done through mContext, which is the parent
 * activity when this one is embedded and otherwise the activity itself.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.melvetro.gc.MainActivity;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.VersionUtils;
import com.game.gc.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseActivity extends Activity{
	static String TAG = "BaseActivity";
	
	private GridView gvMenu;
	private View mView;
	private PopupWindow popupMenu;
	/**
	 * Set in onCreate. Using the parent when one exists makes launches and quit go through the
	 * host activity rather than the embedded child.
	 */
	private Context mContext;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes first in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initMenuPopup();
		super.onCreate(savedInstanceState);
		if (getParent() !=null)	{
			mContext = getParent();
		}
		else	{
			mContext = BaseActivity.this;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void showToast(int strId) {
		Toast.makeText(this, this.getResources().getText(strId),
				Toast.LENGTH_SHORT).show();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// One placeholder item keeps the menu non-empty so the platform still opens it and calls
		// onMenuOpened.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Returning false stops the system menu from appearing, so only the popup is ever shown.
		if(MainActivity.menuONOFF)
			showMenu();
		return false;
	}

	public void initMenuPopup() {
		mView = getLayoutInflater().inflate(R.layout.wf_menu_gridview, null);
		gvMenu = (GridView) mView.findViewById(R.id.wf_menu_gv);
		
		// Any key on the grid closes the popup. Returning false lets the key still reach normal
		// handling.
		gvMenu.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				popupMenu.dismiss();
				return false;
			}
		});
		
		// Names and icons are paired by index. The string array must have at most six entries, or
		// getMenuAdapter reads past the icon array.
		gvMenu.setAdapter(getMenuAdapter(getResources().getStringArray(
				R.array.wf_menu_str), new int[] { R.drawable.wf_menu_msg,
				R.drawable.wf_menu_skin, R.drawable.wf_menu_recommond,
				R.drawable.wf_menu_update, R.drawable.wf_menu_about,
				R.drawable.wf_menu_quit }));	
		gvMenu.setOnItemClickListener(new ItemClickEvent());
		
		popupMenu = new PopupWindow(mView, LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		// Focusable so the grid, and its key listener, receive key events while the popup is up.
		popupMenu.setFocusable(true);
		popupMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.wf_dialog_bg));

		popupMenu.update();
	}

	/**
	 * Toggles the popup: a second menu press while it is showing hides it, otherwise it is shown
	 * at the bottom edge.
	 */
	public void showMenu() {
		if (popupMenu != null) {
			if (popupMenu.isShowing()) {
				popupMenu.dismiss();
			} else {
				popupMenu.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
			}
		}
	}

	/**
	 * Builds one map per menu entry under the keys itemImage and itemText, which SimpleAdapter
	 * binds to the icon and text views of wf_menu_item.
	 */
	private SimpleAdapter getMenuAdapter(String[] menuNameArray,
			int[] imageResourceArray) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", imageResourceArray[i]);
			map.put("itemText", menuNameArray[i]);
			data.add(map);
		}

		return new SimpleAdapter(this, data,
				R.layout.wf_menu_item, new String[] { "itemImage", "itemText" },
				new int[] { R.id.wf_item_menu_iv, R.id.wf_item_menu_tv });
	}

	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        boolean flag=false;
        
        // Only the first down event of a back press, with repeat count 0, triggers the quit and is
        // consumed. Key-up events and auto-repeats fall through to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK 
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            MyApplication.getInstance().ApplicationQuit(mContext);
            flag=true;
        }else{
            flag=super.dispatchKeyEvent(event);
        }
          return flag;
    }
    
	/**
	 * Positions follow the menu array order: 0 opens SysInfoActivity, 1 creates a shortcut, 2
	 * opens the feedback screen, 3 runs a version check, 4 opens AboutActivity and 5 quits. The
	 * popup is dismissed after any click.
	 */
	class ItemClickEvent implements AdapterView.OnItemClickListener{
		@Override		
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			switch (position) {
			case 0:
				intent.setClass(mContext, SysInfoActivity.class);
				startActivity(intent);
				break;
			case 1:
				MyApplication.createShortCut(mContext);
				break;
			case 2:
				intent = new Intent(mContext,WF_OneKeyFeedBack_Activity.class);
				startActivity(intent);
				break;
			case 3:
				VersionUtils.getInstance().checkVersion(mContext, false);
				break;
			case 4:
				intent.setClass(mContext, AboutActivity.class);
				startActivity(intent);
				break;
			case 5:
				MyApplication.getInstance().ApplicationQuit(mContext);
				break;
			default:
				break;
			}
			popupMenu.dismiss();
		}		
		
	}
	
	

}
