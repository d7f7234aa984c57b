/*
 * When the scrollbar flag is cleared, onMeasure replaces the height spec with a very large AT_MOST
 * bound, so GridView measures every row and takes its full content height instead of scrolling.
 */
package com.melvetro.gc.activity.task;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridView;

import com.game.gc.R;

public class CustomGridView extends GridView {

	private boolean haveScrollbar = true;
	
	public CustomGridView(Context context) {
		super(context);
	}
	
	public CustomGridView(Context context, ViewGroup parent) {
		super(context);
		// Inflates the layout into parent rather than into this view; a non-null root attaches the
		// inflated views to parent.
		inflate(context, R.layout.wf_mygame_task_grid, parent);
	}
	
	/**
	 * 设置滚动条
	 * @param haveScroll
	 */
	public void setHaveScrollbar(boolean haveScroll) {
		haveScrollbar = haveScroll;
	}
	
	private void set() {
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!haveScrollbar) {
			// Shifting MAX_VALUE right by 2 keeps the size inside the 30 bits a MeasureSpec holds,
			// since its top two bits carry the mode.
			int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, heightSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
