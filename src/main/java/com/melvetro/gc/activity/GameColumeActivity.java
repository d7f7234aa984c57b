/*
 * Shows a paged list of games for one id, either a class list or a recommendation list depending
 * on the "pagetype" extra, with a header image and description filled from the first reply.
 * onCreate reads the extras, builds the list, adapter and ScrollMore around one shared list, then
 * requests the first page through getData. Main_Advertisements posts each reply to mHandler, which
 * gives the apps to ScrollMore and hides the loading dialog. Scrolling to the last row requests
 * the next page, and isScroll stops a second request while one is pending. A download callback
 * bound to the adapter is registered in onResume and cleared in onPause.
 */
package com.melvetro.gc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvetro.gc.adapter.GameListViewAdapter;
import com.melvetro.gc.download.MultiDownloadCb;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.GameDetail;
import com.melvetro.gc.utils.ImageLoader;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.Main_Advertisements;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.ScrollMore;
import com.melvetro.gc.utils.StatisticsUtil;
import com.melvetro.gc.widget.CustomDialog;
import com.melvetro.gc.widget.SecondTitle;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.bean.v1_9_3.Recommend;

import java.util.ArrayList;
import java.util.List;

public class GameColumeActivity extends Activity
{
    public final class rankViewHolder
    {
        public ImageView itemImage;
    }

    private static final String TAG = "GameColumeActivity";
    /**
     * Backing list shared by the adapter and ScrollMore; item clicks index into it by position, so
     * its order must match the rows shown.
     */
    private List<Application> mainlist = new ArrayList<Application>();
    private ListView mListView = null;
    private GameListViewAdapter adapter = null;
    private LoadingDialogUtil dialogUtil;
    private Main_Advertisements adv;
    private int pagetype;
    private Context mContext;
    private String mGameType;
    private SecondTitle mainTitle;
    private ScrollMore scrollMore;
    /**
     * Set true when a scroll-triggered request goes out and reset by mHandler when a reply
     * arrives, so repeated scroll events at the bottom ask for one page at a time.
     */
    private boolean isScroll = false;
    private List<Application> temp_list = new ArrayList<Application>();
    private View view;
    private ImageView wf_mainnext_icon;
    private StatisticsUtil su;

    /**
     * Both reply kinds carry a Recommend and are handled the same way; messages with any other
     * what value only hide the loading dialog.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case Main_Advertisements.RECOMMEND_ITEM_LIST:
                case Main_Advertisements.CLASSAPPS:
                    Recommend recommend = (Recommend) msg.obj;

                    temp_list = recommend.getApps();
                    // The page is handed to ScrollMore before the null check, and isScroll is
                    // cleared whatever the reply holds, so a later scroll can retry.
                    scrollMore.updateListViewForApp(temp_list);
                    isScroll = false;

                    if (temp_list != null)
                    {
                        // The header image and description are filled only when ScrollMore reports
                        // the first load, so later pages leave them unchanged.
                        if (scrollMore.isFirstDown())
                        {
                            String url = "http://203.0.113.42/static/"
                                    + recommend.getBigIcon();
                            setImageBG(wf_mainnext_icon, url);
                            TextView wf_mainnext_content = (TextView) view
                                    .findViewById(MyApplication.getNewId("id",
                                            "wf_mainnext_content"));
                            wf_mainnext_content.setText(recommend
                                    .getDescription());
                        }
                    }
                    else
                    {
                        // A reply with no app list hides the dialog and returns early.
                        dialogUtil.hide();
                        return;
                    }
                    break;
            }
            dialogUtil.hide();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before the first MyApplication.getNewId lookup below, since the layout and most
        // views here are found by name through that method.
        MyApplication.JAR_PACKAGE_NAME = this.getPackageName() + ".R";
        view = View.inflate(
                GameColumeActivity.this,
                MyApplication.getNewId("layout", "wf_commend_colume"),
                null);
        setContentView(view);
        mContext = this;
        su = new StatisticsUtil(mContext);
        final Intent intent = getIntent();
        // Defaults to -1 when the extra is missing; it is final so the scroll listener can reuse
        // the same id for every later page.
        final int mId = intent.getIntExtra("GameId", -1);
        mGameType = intent.getStringExtra("GameType");
        // A missing extra gives -1, which takes the recommendation branch in getData and the non-1
        // statistics branch on item clicks.
        pagetype = getIntent().getIntExtra("pagetype", -1);
        mainTitle = (SecondTitle) this.findViewById(MyApplication.getNewId(
                "id", "maintitle"));
        mainTitle.setBackListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                finish();
            }
        });
        mainTitle.setTitle(mGameType);
        mListView = (ListView) view.findViewById(MyApplication.getNewId("id",
                "wf_list"));
        ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Fires on any scroll state change while the last row is visible; with 20 rows
                // that means a last visible position of 19.
                if (view.getLastVisiblePosition() == (view.getCount() - 1))
                {
                    if (!isScroll)
                    {
                        isScroll = true;
                        getData(mId, true);
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount)
            {
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                GameDetail gd = new GameDetail(GameColumeActivity.this);
                gd.goGameDetailto(mainlist.get(position));
                // The statistics record uses 15 for pagetype 1 and 16 for every other value.
                if (pagetype == 1)
                {
                    su.addStatisticsRecord(mainlist.get(position).getId(), 2,
                            15);
                }
                else
                {
                    su.addStatisticsRecord(mainlist.get(position).getId(), 2,
                            16);
                }
            }
        });

        wf_mainnext_icon = (ImageView) view.findViewById(MyApplication
                .getNewId("id", "wf_mainnext_icon"));
        dialogUtil = new LoadingDialogUtil(this);
        adv = new Main_Advertisements(mContext);

        // The adapter and ScrollMore are given the same mainlist, so rows appended through
        // ScrollMore appear in the adapter.
        adapter = new GameListViewAdapter(GameColumeActivity.this, mListView,
                mainlist);
        scrollMore = new ScrollMore(mContext, mListView, adapter, mainlist);
        mListView.setAdapter(adapter);
        // The first request passes false, so the loading dialog is shown.
        getData(mId, false);
    }

    /**
     * The flag is true for scroll-triggered requests, which skip the loading dialog; the paging
     * window (start and count) always comes from ScrollMore.
     */
    private void getData(int mId, boolean flag)
    {
        if (!flag)
        {
            dialogUtil.show(MyApplication.getNewId("string", "wf_loading"));
        }
        int start = scrollMore.getStart();
        int ev_count = scrollMore.getEv_count();
        if (pagetype == 1)
        {
            adv.getClassesAppsById(mId, mHandler, start, ev_count);
        }
        else
        {
            adv.getRecommendById(mId, mHandler, start, ev_count);
        }
    }

    @Override
    protected void onResume()
    {
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
        // Registers a callback bound to the adapter so download progress can refresh the rows
        // while this screen is visible.
        MultiDownloadService.setDownload(new MultiDownloadCb(mContext, adapter));
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        // Cleared on pause so no download callback targets this paused screen.
        MultiDownloadService.setDownload(null);
        super.onPause();
    }

    /**
     * Asks for confirmation; yes dismisses the dialog and finishes the activity, no only dismisses
     * it.
     */
    public void showDialogExit(Context context)
    {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(MyApplication.getNewId("string", "wf_hint"));
        builder.setPositiveButton(MyApplication.getNewId("string", "wf_yes"),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        GameColumeActivity.this.finish();
                    }
                });

        builder.setNegativeButton(MyApplication.getNewId("string", "wf_no"),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Yes runs onCreate again with no saved state, which inflates a new layout, builds a new
     * adapter and ScrollMore on the same mainlist and requests data again.
     */
    public void showDialogRefresh(Context context)
    {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(MyApplication.getNewId("string", "wf_hint"));
        builder.setPositiveButton(MyApplication.getNewId("string", "wf_yes"),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        onCreate(null);
                    }
                });

        builder.setNegativeButton(MyApplication.getNewId("string", "wf_no"),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Uses a bundled drawable when one matches the file name, otherwise loads the image
     * asynchronously.
     */
    void setImageBG(ImageView iv, String url)
    {
        // 在 drawable 目录中查找与图片同名的资源
        final String name = url.substring(url.lastIndexOf("/") + 1)
                .replaceFirst("\\.[^.]*$", "");
        int resID = mContext.getResources().getIdentifier(name, "drawable",
                mContext.getPackageName());
        // A resource id of 0 means no drawable has that name, so the image is fetched instead.
        if (resID != 0)
        {
            iv.setBackgroundResource(resID);
        }
        else
        {
            // 异步下載图片
            try
            {
                // The URL is stored as the view's tag so the callback can find the view with
                // findViewWithTag; if the tag has changed by then, nothing is set.
                iv.setTag(url);
                Drawable cacheImage = MultiDownloadService.getImageLoader()
                        .loadDrawable(iv, url,
                                new ImageLoader.ImageCallback()
                                {
                                    public void iamgeLoaded(ImageView imageView,
                                            Drawable imageDrawable,
                                            String imageString)
                                    {
                                        ImageView img = (ImageView) view
                                                .findViewWithTag(imageString);
                                        if ((img != null)
                                                && (imageDrawable != null))
                                        {
                                            img.setBackgroundDrawable(imageDrawable);
                                        }
                                    }
                                });

                // A non-null return means the image was already cached and is applied at once,
                // without waiting for the callback.
                if (cacheImage != null)
                {
                    iv.setBackgroundDrawable(cacheImage);
                }
            }
            catch (Exception e)
            {
                // Failures are only printed, leaving the view's background unchanged.
                e.printStackTrace();
            }
        }
    }
}
