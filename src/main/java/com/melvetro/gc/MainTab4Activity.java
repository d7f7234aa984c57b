/*
 * Runs a tab container whose three tabs each host a child activity, switched by three radio
 * buttons in the layout. onCreate only sets the layout and registers the handler. The tabs, the
 * button listeners and the first selection are built only when message REFRESH reaches the
 * handler, so onCheckedChanged depends on that having happened. The intent extra "tabpage" chooses
 * the starting tab. An unrepeated back press is passed to
 * MyApplication.getInstance().ApplicationQuit.
 */
package com.melvetro.gc;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.melvetro.gc.activity.WF_ActivityList_Activity;
import com.melvetro.gc.activity.WF_MyActivity_Activity;
import com.melvetro.gc.activity.WF_NameList_Activity;
import com.melvetro.gc.utils.MyApplication;

/**
 * Hosts three tabs built from child activities. Nothing is built in onCreate. The tabs, radio
 * buttons and initial selection are set up only when message REFRESH reaches the handler registered
 * in MainActivity.handlers.
 */
public class MainTab4Activity extends TabActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Stays null until REFRESH is handled; onCheckedChanged reads it without a check, so no radio
     * button may be checked before then.
     */
    private TabHost tabHost;
    private Context mContext;
    /**
     * Created on the main thread in the field initializer, so handleMessage runs there and may
     * touch views directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == MainActivity.REFRESH) {
                // Looked up here rather than in onCreate because every tab operation happens
                // inside this branch.
                tabHost = (TabHost) findViewById(android.R.id.tabhost);
                Intent personalIntent = new Intent(mContext, WF_MyActivity_Activity.class);
                // Only the personal tab's child gets the "nodisplay" extra; the other two intents
                // carry no extras.
                personalIntent.putExtra("nodisplay", true);
                Intent allIntent = new Intent(mContext, WF_ActivityList_Activity.class);

                // The same resource string is both tag and indicator label, and the same resource
                // is passed again to setCurrentTabByTag below and in onCheckedChanged, so the
                // lookups only match while all of them use that one string.
                TabHost.TabSpec personalTabspec = tabHost
                        .newTabSpec(mContext.getResources().getString(MyApplication.getNewId("string", "wf_personal_action")))
                        .setIndicator(mContext.getResources().getString(MyApplication.getNewId("string", "wf_personal_action")))
                        .setContent(personalIntent);

                TabHost.TabSpec allTabspec = tabHost
                        .newTabSpec(
                                mContext.getResources().getString(MyApplication.getNewId("string", "wf_allactivity_tab_activity")))
                        .setIndicator(
                                mContext.getResources().getString(MyApplication.getNewId("string", "wf_allactivity_tab_activity")))
                        .setContent(allIntent);
                // Adding order fixes the tab indexes as personal 0, all 1 and name list 2, and the
                // first tab added becomes current until another is selected.
                tabHost.addTab(personalTabspec);
                tabHost.addTab(allTabspec);
                String past = mContext.getResources().getString(MyApplication.getNewId("string", "wf_namelist_tab"));
                // The name-list tab has no case in the switch below, so it can only be reached
                // through the order button.
                tabHost.addTab(tabHost.newTabSpec(past).setIndicator(past).setContent(new Intent(mContext, WF_NameList_Activity.class)));
                ((RadioButton) findViewById(MyApplication.getNewId("id", "wf_radio_button_order"))).setOnCheckedChangeListener(MainTab4Activity.this);

                RadioButton personalButton = (RadioButton) findViewById(MyApplication.getNewId("id", "wf_radio_button_commend"));
                personalButton.setOnCheckedChangeListener(MainTab4Activity.this);
                RadioButton allButton = (RadioButton) findViewById(MyApplication.getNewId("id", "wf_radio_button_update"));
                allButton.setOnCheckedChangeListener(MainTab4Activity.this);

                // A missing extra counts as 1. Absent or 1 selects the all-activities tab, 0
                // selects personal, and any other value checks no button and leaves the
                // first-added personal tab current.
                int tabIndex = MainTab4Activity.this.getIntent().getIntExtra("tabpage", 1);
                switch (tabIndex) {
                case 1:
                    // setChecked(true) already fires onCheckedChanged, which switches the tab; the
                    // setCurrentTabByTag call that follows selects the same tag again.
                    allButton.setChecked(true);
                    tabHost.setCurrentTabByTag(mContext.getResources().getString(
                            MyApplication.getNewId("string", "wf_allactivity_tab_activity")));
                    break;
                case 0:
                    personalButton.setChecked(true);
                    tabHost.setCurrentTabByTag(mContext.getResources().getString(
                            MyApplication.getNewId("string", "wf_personal_action")));
                    break;
                default:
                    break;
                }
            } else if (msg.what == MainActivity.SETADAPTER) {
                // SETADAPTER only calls onResume, which here does nothing beyond super.onResume.
                onResume();
            }

        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because window features cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The layout must contain android.R.id.tabhost and all three radio button ids that the
        // handler looks up.
        setContentView(MyApplication.getNewId("layout", "wf_allactivity_activity"));
        mContext = this;

        // Stored at index 3 of MainActivity.handlers, which is how messages REFRESH and SETADAPTER reach
        // this activity.
        MainActivity.handlers.add(3, handler);
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Calls with isChecked false are ignored, so only the newly checked button changes the
        // tab.
        if (isChecked) {
            if (buttonView.getId() == MyApplication.getNewId("id", "wf_radio_button_commend")) {
                tabHost.setCurrentTabByTag(mContext.getResources().getString(
                        MyApplication.getNewId("string", "wf_personal_action")));
            } else if (buttonView.getId() == MyApplication.getNewId("id", "wf_radio_button_update")) {
                tabHost.setCurrentTabByTag(mContext.getResources().getString(
                        MyApplication.getNewId("string", "wf_allactivity_tab_activity")));
            } else if (buttonView.getId() == MyApplication.getNewId("id", "wf_radio_button_order")) {
                tabHost.setCurrentTabByTag(mContext.getResources().getString(MyApplication.getNewId("string", "wf_namelist_tab")));
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first ACTION_DOWN of the back key is intercepted; the matching ACTION_UP,
        // repeats and all other keys go to the default dispatch.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {

            MyApplication.getInstance().ApplicationQuit(mContext);
            // Returning true consumes the press, so the activity does not get its normal back
            // handling.
            return true;
        } else
            return super.dispatchKeyEvent(event);
    }
}
