/*
 * Shows the prize a user won, taking the user name, prize name and picture file name from the
 * launching Intent. The picture address is a fixed server path with the file name appended; the
 * shared image loader may return a drawable at once, which is shown directly, or deliver one later
 * through the callback. The prize name goes through MyApplication.pointsToGold both on its own and
 * inside a sentence made of two string resources around the user name. Touching the picture or the
 * exit button closes the screen.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.ImageLoader;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.widget.HeaderView;
import com.game.gc.R;

public class WF_PrizeResult_Activity extends Activity implements HeaderView.OnHeaderClickListener{
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String username = intent.getStringExtra("username");
		String prizename = intent.getStringExtra("prizename");
		String prizepic = intent.getStringExtra("prizepic");
		View view = View.inflate(this, MyApplication.getNewId("layout", "wf_prizeresult_activity"),null);
		setContentView(view);
		// The header is looked up by its generated id; its clicks reach OnHeaderClick.
		HeaderView header = (HeaderView) findViewById(R.id.wf_prizeresult_header);
		header.setOnHeaderClickListener(this);
		ImageView wf_prizepic = (ImageView) view.findViewById(MyApplication.getNewId("id", "wf_prizepic"));
		TextView wf_prizeinfo = (TextView) view.findViewById(MyApplication.getNewId("id", "wf_prizeinfo"));
		TextView wf_prizename = (TextView)view.findViewById(MyApplication.getNewId("id", "wf_prizename"));
		// The view's tag is set to the same address that is passed to the loader below, before
		// loading starts.
		wf_prizepic.setTag("http://203.0.113.1/weifeng/" + prizepic);
		Drawable drawable = MultiDownloadService.getImageLoader().loadDrawable(wf_prizepic,"http://203.0.113.1/weifeng/" + prizepic ,new ImageLoader.ImageCallback() {
			// Runs when a drawable arrives later; a null view or drawable leaves the picture as it
			// is.
			public void iamgeLoaded(ImageView imageView, Drawable imageDrawable, String imageString) {
				if (imageView != null && imageDrawable != null) {
					imageView.setImageDrawable(imageDrawable);
				}
			}
		});
		// A non-null return means the loader already had the image, so it is shown at once.
		if (drawable != null) {
			wf_prizepic.setImageDrawable(drawable);
		}
		wf_prizepic.setOnTouchListener(new View.OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				// Returning true claims the whole gesture, so the up event arrives and the screen
				// closes only when the finger lifts.
				if(event.getAction() == MotionEvent.ACTION_UP){
					WF_PrizeResult_Activity.this.finish();
				}
				return true;
			}});
		wf_prizename.setText(MyApplication.pointsToGold(this, prizename));
		// The text is wf_prizeresult1, the user name, wf_prizeresult2 and the converted prize
		// name, joined in that order.
		wf_prizeinfo.setText(new StringBuilder().append(getResources().getString(MyApplication.getNewId("string","wf_prizeresult1")))
				.append(username)
				.append(getResources().getString(MyApplication.getNewId("string","wf_prizeresult2")))
				.append(MyApplication.pointsToGold(this, prizename)).toString());
		Button wf_exit_btn = (Button)findViewById(MyApplication.getNewId("id", "wf_exit_btn"));
		// Unlike the picture, the button finishes on the first touch event it gets, without
		// waiting for the finger to lift.
		wf_exit_btn.setOnTouchListener(new View.OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				WF_PrizeResult_Activity.this.finish();
				return false;
			}});
		
	}
	/**
	 * Header clicks are accepted but have no effect here.
	 */
	public void OnHeaderClick(View v, int option) {
	}
}
