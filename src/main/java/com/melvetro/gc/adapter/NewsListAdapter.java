/*
 * Binds a list of News items to ListView rows. Each reused row is filled through a cached
 * ViewHolder with the author's head picture, a subtype icon and coloured line, the text, the
 * publish day and a remotely loaded picture. Both constructors set up the same state; the
 * four-argument one also stores flag, which getView reads to hide the goto view. A Handler built
 * on the constructing thread turns messages 601 and 602, each carrying an Application, into
 * GameDetail calls. setFlag and set_items replace that state without refreshing the list, so the
 * owner must trigger the redraw.
 */
package com.melvetro.gc.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvetro.gc.download.MultiDownloadService;
import com.melvetro.gc.utils.GameDetail;
import com.melvetro.gc.utils.ImageLoader;
import com.melvetro.gc.utils.LoadingDialogUtil;
import com.melvetro.gc.utils.MyApplication;
import com.melvetro.gc.utils.UserHead;
import com.game.gc.R;
import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.bean.v1_9_3.News;

import java.text.SimpleDateFormat;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater _mInflater;
	protected List<News> _items;
	protected ListView newsList;

	/**
	 * When 1, getView hides each row's goto view; no other value is checked.
	 */
	protected int flag = 0;
	/**
	 * Message codes for the handler: 601 passes the Application in msg.obj to goGameDetailto, and
	 * 602 passes it to goCommensto.
	 */
	private final static int APPLICATION_DETAIL_NEWS = 601;
	private final static int APPLICATION_COMMENT_NEWS = 602;
	/**
	 * Loading dialog; the handler hides it only in the 601 case.
	 */
	private LoadingDialogUtil ldu;
	private UserHead userHeadPicMgr;
    private Handler handler;

	/**
	 * Holds one row's child views so findViewById runs only when a row is first inflated; it is
	 * stored as the row's tag.
	 */
	public class ViewHolder {
		ImageView itemNewsLocalIcon;
		TextView itemNewsType;
		ImageView itemNewsIcon;
		TextView itemNewsTime;
		TextView itemNewsName;
		TextView itemNewsLine;
		public TextView itemNewsGoto;

		TextView itemNewsUserName;
		ImageView itemNewsUserHeadPic;
		LinearLayout itemLayout;

	}

	public NewsListAdapter(Context context, ListView newsList,
			List<News> items) {
		_mInflater = LayoutInflater.from(context);
		_items = items;
		mContext = context;
		this.newsList = newsList;
		ldu = new LoadingDialogUtil(mContext);

		userHeadPicMgr = new UserHead();
		
		// Created with no Looper argument, this Handler attaches to the thread that builds the
		// adapter, so messages are handled there; the casts require msg.obj to be an Application.
		handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case APPLICATION_DETAIL_NEWS:
                        new GameDetail(mContext).goGameDetailto((Application) msg.obj);
                        // Hidden after the navigation call; case 602 leaves the dialog as it is.
                        ldu.hide();
                        break;
                    case APPLICATION_COMMENT_NEWS:
                        new GameDetail(mContext).goCommensto((Application) msg.obj);
                        break;
                }
            }
        };
	}

	// 根据flag来控制是否隐藏跳转游戏详情
	public NewsListAdapter(Context context, ListView newsList,
			List<News> items, int flag) {
		// Same setup as the three-argument constructor, plus storing flag so rows can hide their
		// goto view.
		_mInflater = LayoutInflater.from(context);
		_items = items;
		mContext = context;
		this.newsList = newsList;
		ldu = new LoadingDialogUtil(mContext);

		userHeadPicMgr = new UserHead();
		this.flag = flag;
		
		handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case APPLICATION_DETAIL_NEWS:
                        new GameDetail(mContext).goGameDetailto((Application) msg.obj);
                        ldu.hide();
                        break;
                    case APPLICATION_COMMENT_NEWS:
                        new GameDetail(mContext).goCommensto((Application) msg.obj);
                        break;
                }
            }
        };

	}

	/**
	 * _items must be non-null here; it is read directly with no guard.
	 */
	public int getCount() {
		return _items.size();
	}

	public Object getItem(int position) {
		return _items.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	/**
	 * Every field of the row is rebound on each call, because a recycled convertView still shows
	 * the previous item's data.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		News item = _items.get(position);

		if (convertView == null) {
			convertView = _mInflater.inflate(
					R.layout.wf_news_list_item, null);
			holder = new ViewHolder();
			holder.itemNewsUserHeadPic = (ImageView) convertView
					.findViewById(MyApplication.getNewId("id", "news_user_headpic"));
			holder.itemLayout = (LinearLayout) convertView.findViewById(MyApplication.getNewId(
					"id", "news_layout"));
			holder.itemNewsLocalIcon = (ImageView) convertView
					.findViewById(MyApplication.getNewId("id", "news_local_icon"));
			holder.itemNewsUserName = (TextView) convertView.findViewById(MyApplication.getNewId(
					"id", "news_user_name"));
			holder.itemNewsType = (TextView) convertView.findViewById(MyApplication.getNewId(
					"id", "news_type"));
			holder.itemNewsIcon = (ImageView) convertView.findViewById(MyApplication.getNewId(
					"id", "news_icon"));
			holder.itemNewsTime = (TextView) convertView.findViewById(MyApplication.getNewId(
					"id", "news_time"));
			holder.itemNewsName = (TextView) convertView.findViewById(MyApplication.getNewId(
					"id", "news_name"));
			holder.itemNewsLine = (TextView) convertView.findViewById(MyApplication.getNewId(
					"id", "news_line"));
			holder.itemNewsGoto = (TextView) convertView.findViewById(MyApplication.getNewId(
					"id", "news_bt_goto"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The goto view carries the current News as its tag, so whatever handles it can recover
		// the item from the view.
		holder.itemNewsGoto.setTag(item);

		/* 设置显示头像 */
		
		int head = 0;
		// A null head picture maps to id 0; otherwise the string must be a decimal integer, or
		// Integer.parseInt throws a NumberFormatException out of getView.
		if (item.getUserHeadPic() != null) {
			head = Integer.parseInt(item.getUserHeadPic());
		}

		holder.itemNewsUserHeadPic.setImageResource(userHeadPicMgr
				.getUserHeadsById(head));

		/* 通过类型设置显示的本地icon */
		switch (item.getNewsSubType()) {
		case 1:
			// 根据消息类型选择本地图标和设置相应颜色背景
			holder.itemNewsLocalIcon.setImageResource(MyApplication.getNewId("drawable",
					"wf_app_news_icon"));
			holder.itemNewsLine.setBackgroundColor(mContext.getResources()
					.getColor(R.color.wf_green));
			break;
		case 2:
			holder.itemNewsLocalIcon.setImageResource(MyApplication.getNewId("drawable",
					"wf_comment_news_icon"));
			holder.itemNewsLine.setBackgroundColor(mContext.getResources()
					.getColor(R.color.wf_blue));
			break;

		case 3:
			holder.itemNewsLocalIcon.setImageResource(MyApplication.getNewId("drawable",
					"wf_activity_news_icon"));
			holder.itemNewsLine.setBackgroundColor(mContext.getResources()
					.getColor(R.color.wf_red));

			break;
		}

		holder.itemNewsName.setText(item.getNewsText());
		holder.itemNewsType.setText(item.getNewsTypeBrief());
		String name;
		// The nickname wins when present; a null nickname falls back to the plain user name, which
		// may itself be null.
		if (item.getUserNickName() == null) {
			name = item.getUserName();
		} else {
			name = item.getUserNickName();
		}
		holder.itemNewsUserName.setText(name);

		// Only the calendar day is shown; this pattern drops the time of day from the publish
		// time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		String publishTime = sdf.format(item.getPublishTime());
		holder.itemNewsTime.setText(publishTime);

		// The picture URL is the fixed server base plus the picture name; it is also set as the
		// view's tag, which the callback uses to find the view.
		String im = "http://203.0.113.10/weifeng/" + item.getNewsPicName();
		holder.itemNewsIcon.setTag(im);
		Drawable imgCache = MultiDownloadService.getImageLoader().loadDrawable(
				holder.itemNewsIcon, im, new ImageLoader.ImageCallback() {
					@Override
					public void iamgeLoaded(ImageView imageView,
							Drawable imageDrawable, String imageString) {
						// By the time the picture arrives, the row may have been recycled for
						// another item; the lookup by URL tag then finds nothing and the stale
						// picture is dropped.
						ImageView imageViewByTag = (ImageView) newsList
								.findViewWithTag(imageString);
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		// A non-null return is shown at once; otherwise the placeholder stays until the callback
		// sets the picture.
		if (imgCache != null) {
			holder.itemNewsIcon.setImageDrawable(imgCache);
		} else {
			holder.itemNewsIcon.setImageResource(MyApplication.getNewId("drawable",
					"wf_by_bd"));
		}

		// This only hides the view; nothing here makes it visible again.
		if (flag == 1) {
			holder.itemNewsGoto.setVisibility(View.GONE);
		}

		return convertView;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * Swaps the backing list without calling notifyDataSetChanged.
	 */
	public void set_items(List<News> _items) {
		this._items = _items;
	}

}
