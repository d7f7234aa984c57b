/*
 * Draws a row of up to 12 indicator images, one per level, with the image at the current level in
 * the focused drawable and the rest in the normal one. setMaxLevel rebuilds the children while
 * setLevel only swaps drawables, so setMaxLevel has to run first for setLevel to show anything.
 * New images are built with the activity from setLauncher as context, and their sizes scale from a
 * 480x800 reference to the values given to setWidandHeidht.
 */
package com.melvetro.gc.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvetro.gc.utils.MyApplication;

public class IndicatorBarView extends LinearLayout{
	
	private final String TAG = "IndicatorBarView";
	
	private final int INVALID_LEVEL = -1;
	private final int MAX_LEVEL = 12;
	private int mLevel = INVALID_LEVEL;
	private int mMaxLevel = 0;
	
	private Activity mLauncher;
	
	private int mWid = 480;
	private int mHeight = 800;

	public IndicatorBarView(Context context) {
		super(context);
	}

	public IndicatorBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setWidandHeidht(int wid, int height) {
		mWid = wid;
		mHeight = height;
	}
	
	/**
	 * Returns false only for a value outside 0..12; passing the current value returns true without
	 * rebuilding.
	 */
	public boolean setMaxLevel(int maxLevel) {
		boolean change = true;
		if (mMaxLevel != maxLevel) {
			if (maxLevel > MAX_LEVEL || maxLevel < 0) {
				change = false;
			} else {
				mMaxLevel = maxLevel;
				onMaxLevelChange();
			}
		}
		
		return change;
	}
	
	/**
	 * Accepts 0..mMaxLevel inclusive; a level equal to mMaxLevel passes but has no matching child,
	 * so no image is shown focused.
	 */
	public boolean setLevel(int level) {
		boolean change = true;
		if (level > mMaxLevel || level < 0) {
			change = false;
		} else {
			mLevel = level;
			onLevelChange();
		}
		
		return change;
	}
	
	protected void onMaxLevelChange() {
		removeAllViews();
		for (int index = 0; index < mMaxLevel; index++) {
			ImageView imageView = new ImageView(mLauncher);
			imageView.setImageResource(MyApplication.getNewId("drawable", "wf_indicator_bar_normal"));
			// For a 720x1280 size this gives 720*44/480 = 66 px wide and 1280*16/800 = 25 px high,
			// the fraction dropped by integer division.
			imageView.setMinimumWidth(mWid*44/480);
			imageView.setMinimumHeight(mHeight*16/800);
            addView(imageView);
		}
		// mLevel starts at -1 and getChildAt returns null for an out-of-range index, so nothing is
		// focused until a valid level is set.
		if (getChildAt(mLevel)!=null) {
			((ImageView)getChildAt(mLevel)).setMinimumWidth(mWid*44/480);
			((ImageView)getChildAt(mLevel)).setMinimumHeight(mHeight*16/800);
			((ImageView)getChildAt(mLevel)).setImageResource(MyApplication.getNewId("drawable", "wf_indicator_bar_focused"));
		}
	}
	
	protected void onLevelChange() {
		int count = getChildCount();
		for (int index = 0; index < count; index++) {
			((ImageView)getChildAt(index)).setImageResource(MyApplication.getNewId("drawable", "wf_indicator_bar_normal"));
		}
		if (getChildAt(mLevel)!=null) {
			((ImageView)getChildAt(mLevel)).setImageResource(MyApplication.getNewId("drawable", "wf_indicator_bar_focused"));
		}
	}
	
	public void setLauncher(Activity launcher) {
		mLauncher = launcher;
	}

}
