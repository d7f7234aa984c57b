/*
 * Adds pull-to-refresh and load-more to the first ListView child of its XML layout.
 * onInterceptTouchEvent takes over a downward drag while the list is at its top. onTouchEvent then
 * stretches a header text view placed above the list and moves through the pull, release and
 * refreshing states; letting go past mRefreshHeight calls onRefresh. A footer inside the list
 * calls onLoadMore on a click, or in auto mode when the last row shows. The owner must call
 * onRefreshComplete and onLoadMoreComplete when its work ends, because the busy states last until
 * then.
 */
package com.melvetro.gc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.game.gc.R;
import com.melvetro.gc.utils.DensityUtil;

/**
 * 下拉刷新、上拉加载更多的列表容器：包住布局里的ListView，
 * 在其上方加下拉提示，在列表底部加“加载更多”。
 */
public class PullDownListView extends LinearLayout implements AbsListView.OnScrollListener,
		View.OnClickListener {
	/**
	 * NONE is idle, PULL is dragging short of the threshold, RELEASE is past it, and REFRESHING
	 * waits for onRefreshComplete; no drag is intercepted while refreshing.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private ListView mListView;
	private TextView mHeader;
	private TextView mFooter;
	private OnRefreshListioner mListener;
	private boolean mHasMore = false;
	private boolean mAutoLoadMore = false;
	/**
	 * onScroll fires repeatedly while the bottom is visible; this flag lets only one load start
	 * until onLoadMoreComplete.
	 */
	private boolean mLoadingMore = false;
	private int mState = STATE_NONE;
	/**
	 * Y of the last ACTION_DOWN seen by onInterceptTouchEvent; both touch methods measure drag
	 * distance from it.
	 */
	private float mDownY;
	private int mTouchSlop;
	// 下拉超过这个高度松手即刷新
	private int mRefreshHeight;

	public PullDownListView(Context context) {
		this(context, null);
	}

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeight = DensityUtil.dip2px(context, 60);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout must contain a ListView child; the first one found is the one wrapped.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				mListView = (ListView) getChildAt(i);
				break;
			}
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mHeader = (TextView) inflater.inflate(R.layout.wf_pulldown_header, this, false);
		// Index 0 puts the header above the list in this LinearLayout, outside the ListView.
		addView(mHeader, 0);
		View footer = inflater.inflate(R.layout.wf_pulldown_footer, mListView, false);
		mFooter = (TextView) footer.findViewById(R.id.wf_pd_footer);
		mFooter.setOnClickListener(this);
		mListView.setOnScrollListener(this);
		// 底部一直在列表里（须在设置适配器之前加），没有更多时只隐藏文字
		mListView.addFooterView(footer, null, false);
		// Applies any setMore made before inflation finished, when mFooter was still null.
		setMore(mHasMore);
	}

	public void setRefreshListioner(OnRefreshListioner listener) {
		mListener = listener;
	}

	/**
	 * 是否还有更多数据（显示“加载更多”）
	 */
	public void setMore(boolean more) {
		mHasMore = more;
		if (mFooter != null) {
			mFooter.setVisibility(more ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 滚到底时自动加载更多（否则点“加载更多”）
	 */
	public void setAutoLoadMore(boolean auto) {
		mAutoLoadMore = auto;
	}

	public void onRefreshComplete() {
		mState = STATE_NONE;
		// Collapses the header and resets its text; it also runs when a drag is released short of
		// the threshold.
		setHeaderHeight(0);
		mHeader.setText(R.string.wf_pd_pull);
	}

	public void onLoadMoreComplete() {
		mLoadingMore = false;
		mFooter.setText(R.string.wf_pd_more);
	}

	private void loadMore() {
		// Ignored while a load runs, when nothing more is flagged, or when no listener is set.
		if (mLoadingMore || !mHasMore || mListener == null) {
			return;
		}
		mLoadingMore = true;
		mFooter.setText(R.string.wf_pd_loading);
		mListener.onLoadMore();
	}

	@Override
	public void onClick(View v) {
		loadMore();
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Header and footer rows are left out, so a list whose only row is the footer never
		// triggers loading. With 10 data rows plus the footer, the total is 11, and showing rows 5
		// to 10 gives 5 + 6 = 11 >= 11, so it loads.
		int dataCount = totalItemCount - mListView.getHeaderViewsCount()
				- mListView.getFooterViewsCount();
		if (mAutoLoadMore && dataCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMore();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private boolean isListAtTop() {
		if (mListView.getChildCount() == 0) {
			return true;
		}
		// At the top means the first row is showing and not scrolled above the list's top padding;
		// an empty list counts as at the top.
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mListView == null || mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Takes the gesture only for a downward move beyond the touch slop while at the top;
			// upward moves and scrolling mid-list stay with the ListView.
			if (ev.getY() - mDownY > mTouchSlop && isListAtTop()) {
				mState = STATE_PULL;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState != STATE_PULL && mState != STATE_RELEASE) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The header grows at half the finger distance and is capped at twice mRefreshHeight.
			// When that height is 60 px, a 150 px drag gives 75, which is past 60, so the state
			// becomes release.
			int height = (int) Math.max(0, (ev.getY() - mDownY) / 2);
			setHeaderHeight(Math.min(height, mRefreshHeight * 2));
			if (height >= mRefreshHeight) {
				mState = STATE_RELEASE;
				mHeader.setText(R.string.wf_pd_release);
			} else {
				mState = STATE_PULL;
				mHeader.setText(R.string.wf_pd_pull);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Past the threshold the header is held at mRefreshHeight until onRefreshComplete;
			// with no listener it just collapses.
			if (mState == STATE_RELEASE && mListener != null) {
				mState = STATE_REFRESHING;
				setHeaderHeight(mRefreshHeight);
				mHeader.setText(R.string.wf_pd_refreshing);
				mListener.onRefresh();
			} else {
				onRefreshComplete();
			}
			break;
		}
		// Consumes every event during the pull, so the list does not scroll under the finger.
		return true;
	}

	public interface OnRefreshListioner {
		public void onRefresh();

		public void onLoadMore();
	}
}
