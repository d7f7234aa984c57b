/*
 * Full-size overlay holding a loading panel and a refresh button, switched between three states:
 * hide removes both, show reveals the panel alone, and error reveals the panel plus the button
 * whose click action the caller sets. The constructor ends with hide, so the layout starts with
 * nothing visible. The AnimationDrawable is read from the loading image's background, which the
 * layout must define as an animation drawable or the cast fails.
 */
package com.melvetro.gc.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.gc.R;

public class WaitLayout extends LinearLayout {

	private RelativeLayout rl;
	private ImageView iv;
	private TextView tv;
	private Context mContext;
	private Button refreshBtn;
	private AnimationDrawable animImage = null;

	public WaitLayout(Context context) {
		super(context);
	}

	public WaitLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		View view = View.inflate(mContext, R.layout.wait_layout, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		rl = (RelativeLayout) view.findViewById(R.id.wf_loading);
		iv = (ImageView) view.findViewById(R.id.wf_loading_iv);
		tv = (TextView) view.findViewById(R.id.wf_loading_tv);
		refreshBtn = (Button) view.findViewById(R.id.refresh);
		animImage = (AnimationDrawable) iv.getBackground();
		addView(view);
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		hide();
	}

	public void hide() {
		rl.setVisibility(GONE);
		refreshBtn.setVisibility(GONE);
	}

	public void error() {
		rl.setVisibility(View.VISIBLE);
		refreshBtn.setVisibility(VISIBLE);
	}

	/**
	 * Leaves the refresh button as it was, so calling show after error keeps the button visible;
	 * call hide first to drop it.
	 */
	public void show() {
		rl.setVisibility(View.VISIBLE);
	}
	
	public void setRefreshBtnListener(OnClickListener l) {
	    refreshBtn.setOnClickListener(l);
	}
}
