/*
 * Shows game categories in a GridView that stays empty until message REFRESH arrives. REFRESH
 * shows the loading dialog and calls getData. getData checks the network and, on a worker thread,
 * turns each AppType from the service's sort-type list into a listInfo appended to listData. It
 * then posts REFRESH_LIST or ERROR back to mHandler. On REFRESH_LIST a new adapter is built that
 * reads listData directly. Tapping a cell opens GameColumeActivity for that category and records a
 * statistics entry.
 */
package com.melvetro.gc;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetro.gc.activity.BaseActivity;
import com.melvetro.gc.activity.GameColumeActivity;
import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.ImageLoader;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.NetWorkIsConnect;
import com.melvetro.gc.utils.StatisticsUtil;
import com.melvetro.gc.widget.WaitLayout;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.AppType;
import com.privaria.easyplay.service.EasyPlayService;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of game categories. It loads only when message REFRESH arrives, either from
 * MainActivity.handlers index 4 or from the refresh button.
 */
public class MainTab5Activity extends BaseActivity {
    /**
     * Written by the worker thread and read by the adapter on the main thread. The worker appends
     * every entry before posting REFRESH_LIST, and the adapter is only created when that message
     * arrives.
     */
    private List<listInfo> listData = new ArrayList<listInfo>();

    private Context mContext;
    private LoadingDialogUtil ldu;
    private StatisticsUtil su;
    private WaitLayout waitLayout;
    /**
     * Both values travel through the same handler as MainActivity.REFRESH, so they must stay
     * different from it and from each other.
     */
    private final int REFRESH_LIST = 1;
    private final int ERROR = 2;

    /**
     * Always returns null here.
     */
    public String getAddType() {
        return null;
    };

    private GridView lv = null;
    private RankListViewAdapter adapter = null;

    /**
     * Static and overwritten on each getView call; it only carries the URL of the row being bound
     * from the line that sets it to the loadDrawable call.
     */
    private static String imgUrl = null;

    /**
     * Message 1 shows the loaded grid, 2 shows the error state, and REFRESH starts a load with the
     * loading dialog.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_LIST) {
                waitLayout.hide();
                ldu.hide();

                // Each successful load builds a fresh adapter over the shared listData instead of
                // notifying an old one.
                adapter = new RankListViewAdapter(mContext);
                lv.setAdapter(adapter);
            } else if (msg.what == MainActivity.REFRESH) {
                ldu.show(R.string.wf_loading);
                getData("lanmu");

            } else if (msg.what == ERROR) {
                waitLayout.error();
                ldu.hide();
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay5);

        mContext = this;
        // su is used only by the item-click listener.
        su = new StatisticsUtil(mContext);

        // Index 4 of MainActivity.handlers is how message REFRESH reaches this screen.
        MainActivity.handlers.add(4, mHandler);
        ldu = new LoadingDialogUtil(mContext);

        waitLayout = (WaitLayout) findViewById(R.id.waitlayout);
        lv = (GridView) findViewById(R.id.listView);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(mContext, GameColumeActivity.class);
                // The grid has no header, so position indexes listData directly. The extras are
                // the category name, its id and a fixed pagetype of 1.
                intent.putExtra("GameType", listData.get(position).item_gnameType);
                intent.putExtra("GameId", listData.get(position).id);
                intent.putExtra("pagetype", 1);
                startActivity(intent);

                // Records the tap for the clicked category id with the fixed codes 13 and 11.
                su.addStatisticsRecord(listData.get(position).id, 13, 11);

            }
        });
        waitLayout.setRefreshBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry goes through the same REFRESH path as the first load, so it shows the loading
                // dialog too.
                mHandler.sendEmptyMessage(MainActivity.REFRESH);
            }
        });
    }

    private void getData(final String type) {
        // With no connection, ERROR is sent at once and no thread starts, so the user sees the
        // same error state as for a failed fetch.
        if (!NetWorkIsConnect.theNetIsOK(getApplicationContext())) {
            mHandler.sendEmptyMessage(ERROR);
        } else {
            // The network call runs off the main thread; this thread touches no views and reports
            // back only by posting to mHandler.
            new Thread() {
                @Override
                public void run() {
                    try {
                        EasyPlayService easyplaySvr = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
                        List<AppType> apps = easyplaySvr.getSortTypeList();

                        // A null list means failure and leads to ERROR. An empty list still posts
                        // REFRESH_LIST, which shows an empty grid.
                        if (apps != null) {
                            for (AppType apptype : apps) {
                                listInfo info = new listInfo();
                                info.id = apptype.getId();
                                info.item_gnameType = apptype.getTypeName();
                                // The icon path from the service is relative and is joined to a
                                // fixed server base to form the URL the adapter loads.
                                info.item_icouri = "http://203.0.113.42/weifeng/" + apptype.getListIcon();
                                info.appNum = apptype.getAppNum();
                                listData.add(info);
                            }
                            Message msg = new Message();
                            msg.what = REFRESH_LIST;
                            mHandler.sendMessage(msg);

                        } else {
                            Message msg = new Message();
                            msg.what = ERROR;
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = ERROR;
                        mHandler.sendMessage(msg);
                    }
                }
            }.start();

        }

    }

    /**
     * One grid cell's data; appNum is the count shown under the title.
     */
    public class listInfo {
        Integer id;
        String item_gnameType;
        String item_icouri;

        Integer appNum;
    }

    /**
     * Cached as the view tag so recycled cells skip the findViewById calls.
     */
    public final class rankListViewHolder {
        public ImageView itemImage;
        public TextView itemTitle;
        public TextView itemCount;
        public ImageView itemButton;
        public LinearLayout ll;

    }

    public void showHint() {
        Toast.makeText(getApplicationContext(), "Can not download yet!", Toast.LENGTH_SHORT).show();
    }

    public class RankListViewAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public RankListViewAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        // 得到Item的总数
        public int getCount() {
            return listData.size();
        }

        public Object getItem(int position) {
            return listData.get(position);
        }

        // 得到Item的id
        public long getItemId(int position) {
            return position;
        }

        // 得到Item的View视图
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when the grid supplies one and inflates wf_top_list_item1 only
            // for new cells, keeping the holder in the tag.
            rankListViewHolder holder = null;
            if (convertView == null) {
                holder = new rankListViewHolder();
                convertView = mInflater.inflate(R.layout.wf_top_list_item1, null);
                holder.itemImage = (ImageView) convertView.findViewById(R.id.wf_item_img);
                holder.itemTitle = (TextView) convertView.findViewById(R.id.wf_item_title);
                holder.itemCount = (TextView) convertView.findViewById(R.id.wf_item_count);
                holder.itemButton = (ImageView) convertView.findViewById(R.id.wf_item_arrow);
                holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
                convertView.setTag(holder);
            } else {
                holder = (rankListViewHolder) convertView.getTag();
            }
            // Even positions hide ll and odd ones show it; for example cell 0 hides it and cell 1
            // shows it. Both branches set visibility because a recycled cell keeps its previous
            // state.
            if (position % 2 == 0) {
                holder.ll.setVisibility(View.GONE);
            } else {
                holder.ll.setVisibility(View.VISIBLE);
            }
            holder.itemTitle.setText(listData.get(position).item_gnameType);
            // The wf_item_count resource is a format string filled with the category's appNum.
            holder.itemCount.setText(String.format(getResources().getString(R.string.wf_item_count), listData.get(position).appNum));
            imgUrl = listData.get(position).item_icouri;
            // Tagging the ImageView with its URL lets the callback find the view still showing
            // that URL. If the cell has since been recycled for another URL, the lookup finds no
            // match and the late image is dropped.
            holder.itemImage.setTag(imgUrl);

            holder.itemTitle.setSelected(true);
            // A non-null return is used at once. Otherwise the placeholder below is shown until
            // the callback supplies the image.
            Drawable imgCache = MultiDownloadService.getImageLoader().loadDrawable(holder.itemImage, imgUrl,
                    new ImageLoader.ImageCallback() {
                        public void iamgeLoaded(ImageView imageView, Drawable imageDrawable, String imageString) {
                            // Looks the view up by tag in the grid instead of using the imageView
                            // argument, which may have been rebound to another row by the time the
                            // image arrives.
                            ImageView iv = (ImageView) lv.findViewWithTag(imageString);
                            if (iv != null && imageDrawable != null) {
                                iv.setImageDrawable(imageDrawable);
                            }
                        }
                    });
            if (imgCache != null) {
                holder.itemImage.setImageDrawable(imgCache);
            } else {
                holder.itemImage.setImageResource(MyApplication.getNewId("drawable", "wf_by_bd"));
            }
            return convertView;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An unrepeated back press is consumed and does nothing on this screen; repeats and other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
