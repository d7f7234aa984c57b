/*
 * Shows recommended categories in a ListView topped by a header with two fixed entries. REFRESH
 * shows the loading dialog and calls getData. getData fetches the service's recommend-type list on
 * a worker thread, fills listData, and posts REFRESH_LIST or ERROR back to mHandler. Header rows
 * open their own screens. A tap on a list row opens GameColumeActivity, logs a statistics record
 * and raises that row's displayed read count by one locally.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetro.gc.activity.BaseActivity;
import com.melvetro.gc.activity.GameColumeActivity;
import com.melvetro.gc.activity.TopGameListActivity;
import com.melvetro.gc.activity.WF_FamousSupplier_Activity;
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
 * List of recommended categories under a header with two fixed entries. It loads when message REFRESH
 * arrives through MainActivity.handlers index 5 or the refresh button.
 */
public class MainTab6Activity extends BaseActivity {
    /**
     * Appended by the worker thread before REFRESH_LIST is posted; afterwards changed only by the
     * click listener on the main thread.
     */
    private List<listInfo> listData = new ArrayList<listInfo>();

    private Context mContext;
    private LoadingDialogUtil ldu;
    private StatisticsUtil su;
    private WaitLayout waitLayout;
    /**
     * Share one handler with MainActivity.REFRESH, so all three values must differ.
     */
    private final int REFRESH_LIST = 1;
    private final int ERROR = 2;

    public String getAddType() {
        return null;
    }

    private ListView lv = null;
    private RankListViewAdapter adapter = null;

    private static String imgUrl = null;

    /**
     * Same message handling as the grid screen: 1 shows the list, REFRESH starts a load with the
     * dialog, 2 shows the error state.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_LIST) {
                waitLayout.hide();
                ldu.hide();

                adapter = new RankListViewAdapter(MainTab6Activity.this);
                lv.setAdapter(adapter);
            } else if (msg.what == MainActivity.REFRESH) {
                ldu.show(R.string.wf_loading);
                getData();

            } else if (msg.what == ERROR) {
                ldu.hide();
                waitLayout.error();
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay6);

        mContext = this;
        su = new StatisticsUtil(mContext);

        // Index 5 of MainActivity.handlers is the slot through which REFRESH reaches this screen.
        MainActivity.handlers.add(5, mHandler);

        waitLayout = (WaitLayout) findViewById(R.id.waitlayout);
        ldu = new LoadingDialogUtil(mContext);

        lv = (ListView) findViewById(R.id.listView);
        // The header is added before any adapter is set, which older ListView versions require.
        // This is what shifts row positions by one.
        lv.addHeaderView(getTabView());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // positions are shifted by one because of the header view
                try {
                    Intent intent = new Intent();
                    intent.setClass(MainTab6Activity.this, GameColumeActivity.class);
                    // Position 0 is the header. If it ever arrived here, get(-1) would throw and
                    // the catch below would swallow it.
                    intent.putExtra("GameType", listData.get(position - 1).item_gnameType);
                    intent.putExtra("GameId", listData.get(position - 1).id);
                    startActivity(intent);

                    // Records the tap with the category id and the fixed codes 4 and 12.
                    su.addStatisticsRecord(listData.get(position - 1).id, 4, 12);

                    listInfo info = listData.get(position - 1);
                    // Raises only the local copy of the count. For example, a row showing 7 shows
                    // 8 once notifyDataSetChanged rebinds it. Nothing is sent back to the service
                    // here.
                    info.readNum += 1;
                    // info is the same object already stored at that index, so this set leaves the
                    // list's contents unchanged.
                    listData.set(position - 1, info);

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        waitLayout.setRefreshBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(MainActivity.REFRESH);
            }
        });
    }

    /**
     * Unlike the grid screen, takes no argument and reads the recommend list instead of the sort
     * list.
     */
    private void getData() {
        if (!NetWorkIsConnect.theNetIsOK(getApplicationContext())) {
            mHandler.sendEmptyMessage(ERROR);
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {
                        EasyPlayService easyplaySvr = EasyPlayService.getEasyPlayService(MyApplication.CHANNEL_ID);
                        List<AppType> apps = easyplaySvr.getRecommendTypeList();
                        // A null list leads to ERROR; an empty one posts REFRESH_LIST and shows
                        // only the header.
                        if (apps != null) {
                            for (AppType apptype : apps) {
                                listInfo info = new listInfo();
                                info.id = apptype.getId();
                                info.item_gnameType = apptype.getTypeName();
                                info.item_icouri = "http://203.0.113.42/weifeng/" + apptype.getListIcon();
                                // The big icon is the one the adapter displays; the list icon is
                                // stored alongside it.
                                info.item_bigIconuri = "http://203.0.113.42/weifeng/" + apptype.getBigBigIcon();
                                // readNum starts from the service value and is later changed only
                                // by the click listener.
                                info.readNum = apptype.getReadNum();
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
                        // Any exception during the fetch or the loop ends in ERROR, keeping any
                        // entries already appended.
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
     * One row's data; readNum feeds the count text and the click listener increments it.
     */
    public class listInfo {
        Integer id;
        String item_gnameType;
        String item_icouri;
        String item_bigIconuri;
        Integer readNum;
    }

    public final class rankListViewHolder {
        public ImageView itemImage;
        public TextView itemTitle;
        public TextView itemCount;
        public ImageView itemButton;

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
            // Counts only data rows; ListView wraps this adapter and adds the header row itself.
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
            // Reuses convertView when possible and inflates wf_top_list_item2 only for new rows,
            // holding the views in the tag.
            rankListViewHolder holder = null;
            if (convertView == null) {
                holder = new rankListViewHolder();
                convertView = mInflater.inflate(R.layout.wf_top_list_item2, null);
                holder.itemImage = (ImageView) convertView.findViewById(R.id.wf_item_img);
                holder.itemTitle = (TextView) convertView.findViewById(R.id.wf_item_title);
                holder.itemCount = (TextView) convertView.findViewById(R.id.wf_item_count);
                holder.itemButton = (ImageView) convertView.findViewById(R.id.wf_item_arrow);
                convertView.setTag(holder);
            } else {
                holder = (rankListViewHolder) convertView.getTag();
            }
            holder.itemTitle.setText(listData.get(position).item_gnameType);
            // wf_item_count1 is a format string filled with the row's current readNum, so local
            // increments show up here.
            holder.itemCount.setText(String.format(getResources().getString(R.string.wf_item_count1), listData.get(position).readNum));
            imgUrl = listData.get(position).item_bigIconuri;
            // The URL tag lets the image callback find the row still showing this icon; a row
            // rebound to another URL is not updated.
            holder.itemImage.setTag(imgUrl);

            holder.itemTitle.setSelected(true);
            // A non-null return is shown at once. Otherwise the wf_defaultbg2 placeholder stays
            // until the callback sets the image.
            Drawable imgCache = MultiDownloadService.getImageLoader().loadDrawable(holder.itemImage, imgUrl,
                    new ImageLoader.ImageCallback() {
                        public void iamgeLoaded(ImageView imageView, Drawable imageDrawable, String imageString) {
                            ImageView iv = (ImageView) lv.findViewWithTag(imageString);
                            if (iv != null && imageDrawable != null) {
                                iv.setImageDrawable(imageDrawable);
                            }
                        }
                    });
            if (imgCache != null) {
                holder.itemImage.setImageDrawable(imgCache);
            } else {
                holder.itemImage.setImageResource(MyApplication.getNewId("drawable", "wf_defaultbg2"));
            }
            return convertView;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An unrepeated back press is consumed with no action; repeats and other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the list header from wf_tab6listheader; its two table rows launch screens directly
     * and are not list items.
     */
    private View getTabView() {
        View v = View.inflate(mContext, R.layout.wf_tab6listheader, null);

        TableRow tab2play1 = (TableRow) v.findViewById(R.id.tab2play1);
        TableRow tab2play2 = (TableRow) v.findViewById(R.id.tab2play2);
        tab2play1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, WF_FamousSupplier_Activity.class);
                mContext.startActivity(intent);
                // Records the tap with id 0 and the fixed codes 5 and 12.
                su.addStatisticsRecord(0, 5, 12);
            }
        });
        tab2play2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, TopGameListActivity.class);
                // The same id is sent as the "diyid" extra and logged with the fixed codes 9 and
                // 12, alongside a fixed GameType of -4 and a title taken from a string resource.
                int id = 1;
                intent.putExtra("GameType", -4);
                intent.putExtra("GameTitle", mContext.getResources().getString(R.string.wf_disney));
                intent.putExtra("diyid", id);

                mContext.startActivity(intent);
                su.addStatisticsRecord(id, 9, 12);
            }
        });
        return v;
    }
}
