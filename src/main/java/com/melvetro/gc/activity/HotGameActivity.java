/*
 * Builds a screen for one game type with three tabs, each hosting its own activity:
 * RankCommendGameActivity, RankUpdateGameActivity and RankPaihangGameActivity. onCreate reads
 * GameType and GameTypeId from the launching intent and copies them into the three tab intents,
 * and setupIntent adds the tabs under fixed tags. Radio buttons in the layout switch tabs through
 * onCheckedChanged, which must use the same tag strings as setupIntent. The back key, the title's
 * back button and imageView1 all simply finish the activity.
 */
package com.melvetro.gc.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.widget.SecondTitle;
import com.game.gc.R;

/**
 * 游戏排行列表,包括推荐,更新,排行等二级页面
 * 
 */
public class HotGameActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {

	@SuppressWarnings("unused")
	private static final String TAG = "HotGameActivity";

	private Context mContext;

	private Button backBtn = null;

	private SecondTitle mainTitle;

	private TabHost titleTabHost = null;

	private Intent rankCommendIntent = null;
	private Intent rankUpdateIntent = null;
	private Intent rankPaihangIntent = null;

	private String gameType = null;
	private int gameTypeId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置R类所在包名,供getNewId按名称查找资源
		MyApplication.JAR_PACKAGE_NAME = getPackageName() + ".R";
		setContentView(MyApplication.getNewId("layout", "wf_act_game_model"));
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		gameType = getIntent().getStringExtra("GameType");
		// -1 is passed on to the tabs when the launcher gave no GameTypeId.
		gameTypeId = getIntent().getIntExtra("GameTypeId", -1);
		
		ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HotGameActivity.this.finish();
			}
		});
		mainTitle = (SecondTitle) findViewById(MyApplication.getNewId("id", "maintitle"));
		// 从通知进入时标题只显示游戏类型
		boolean isNotice = getIntent().getBooleanExtra("isNotice", false);
		// For example, with GameType "RPG" a normal launch shows "RPG" followed by the
		// wf_title_top string, while a notice launch shows "RPG" alone.
		if (isNotice) {
			mainTitle.setTitle(gameType);
		} else {
			mainTitle.setTitle(gameType + getResources().getString(R.string.wf_title_top));
		}
		mainTitle.setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HotGameActivity.this.finish();
			}
		});

		// All three tab intents carry the same two extras so every tab activity receives the same
		// game type.
		Intent tmpIntent = new Intent(this, RankCommendGameActivity.class);
		tmpIntent.putExtra("GameType", gameType);
		tmpIntent.putExtra("GameTypeId", gameTypeId);
		// A new Intent is made from tmpIntent before tmpIntent is reassigned, so each tab keeps
		// its own intent with its own target class.
		rankCommendIntent = new Intent(tmpIntent);

		tmpIntent = new Intent(this, RankUpdateGameActivity.class);
		tmpIntent.putExtra("GameType", gameType);
		tmpIntent.putExtra("GameTypeId", gameTypeId);
		rankUpdateIntent = new Intent(tmpIntent);

		tmpIntent = new Intent(this, RankPaihangGameActivity.class);
		tmpIntent.putExtra("GameType", gameType);
		tmpIntent.putExtra("GameTypeId", gameTypeId);

		rankPaihangIntent = new Intent(tmpIntent);

		((RadioButton) findViewById(MyApplication.getNewId("id", "wf_radio_button_commend"))).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(MyApplication.getNewId("id", "wf_radio_button_update"))).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(MyApplication.getNewId("id", "wf_radio_button_order"))).setOnCheckedChangeListener(this);

		// Runs after the radio listeners are set; the first tab added, GAME_COMMEND, becomes the
		// current one.
		setupIntent();
	}

	/**
	 * 初始化推荐,更新,排行三个标签页
	 */
	private void setupIntent() {

		// getTabHost needs the layout to contain a TabHost with the standard android id, so
		// setContentView must have run first.
		this.titleTabHost = getTabHost();

		this.titleTabHost.addTab(buildTabSpec("GAME_COMMEND", MyApplication.getNewId("string", "wf_game_commend"), this.rankCommendIntent));
		this.titleTabHost.addTab(buildTabSpec("GAME_UPDATE", MyApplication.getNewId("string", "wf_game_update"), this.rankUpdateIntent));
		this.titleTabHost.addTab(buildTabSpec("GAME_PAIHANG", MyApplication.getNewId("string", "wf_game_paihang"), this.rankPaihangIntent));

	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, final Intent content) {
		// The label is resolved with getString, so resLabel must refer to a string resource found
		// by name through getNewId.
		return this.titleTabHost.newTabSpec(tag).setIndicator(getString(resLabel)).setContent(content);
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking one radio button also unchecks the previous one, which fires this method with
		// isChecked false; those calls are ignored so only the newly chosen tab is set.
		if (isChecked) {
			// Ids are looked up by name on every call rather than cached; a button matching none
			// of the three leaves the current tab unchanged.
			if (buttonView.getId() == MyApplication.getNewId("id", "wf_radio_button_commend"))
				titleTabHost.setCurrentTabByTag("GAME_COMMEND");
			else if (buttonView.getId() == MyApplication.getNewId("id", "wf_radio_button_update")) {
				titleTabHost.setCurrentTabByTag("GAME_UPDATE");
			} else if (buttonView.getId() == MyApplication.getNewId("id", "wf_radio_button_order"))
				titleTabHost.setCurrentTabByTag("GAME_PAIHANG");
		} else
			return;
	}

	// 按下返回键时直接关闭页面
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flagDispatchKeyEven = false;
		// Only the first key-down of the back key closes the screen; held repeats and the key-up
		// go to super, as do all other keys.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			this.finish();
			flagDispatchKeyEven = true;

		} else {

			flagDispatchKeyEven = super.dispatchKeyEvent(event);
		}

		return flagDispatchKeyEven;
	}

}
