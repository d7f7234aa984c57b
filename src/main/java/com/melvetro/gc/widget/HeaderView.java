/*
 * A title bar that inflates wf_headerview into itself and sets up both buttons from XML attributes
 * when it is built. The left button is hidden for leftOption 0, and the right one is shown only
 * when option maps to a label. Clicks go to one OnHeaderClickListener with the option number of
 * the pressed side, and the listener decides what each number does. A value with no label, such as
 * 2 or 3, still gets reported but changes no text.
 */
package com.melvetro.gc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.gc.R;
import com.melvetro.gc.utils.DensityUtil;

/**
 * 标题栏：左边按钮（默认返回），中间标题，右边按钮。
 * 布局属性 app:title 为标题，app:option 为右边按钮的功能号（0为无按钮），
 * app:leftOption 为左边按钮的功能号（默认1返回，0为无按钮）。
 * 点击时回调 OnHeaderClick(view, 功能号)：1返回 4编辑 5分享 6奖品 7筛选 8下载 9保存 10记录。
 */
public class HeaderView extends RelativeLayout implements View.OnClickListener {
	public static final int OPTION_BACK = 1;

	private TextView mTitle;
	private View mBack;
	private View mRight;
	private int mOption;
	private int mLeftOption;
	private OnHeaderClickListener mListener;

	public HeaderView(Context context) {
		this(context, null);
	}

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaches the layout to this view, so the ids looked up below are children of this view.
		LayoutInflater.from(context).inflate(R.layout.wf_headerview, this, true);
		setBackgroundColor(getResources().getColor(R.color.wf_hv_bg));
		setMinimumHeight(DensityUtil.dip2px(context, 48));
		mTitle = (TextView) findViewById(R.id.header_title);
		mBack = findViewById(R.id.header_lbtn);
		mRight = findViewById(R.id.header_rbtn);
		mBack.setOnClickListener(this);
		mRight.setOnClickListener(this);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeaderView);
		String title = a.getString(R.styleable.HeaderView_title);
		mOption = a.getInt(R.styleable.HeaderView_option, 0);
		// Defaults to 1, so a header declared without attributes has a left button that reports
		// option 1.
		mLeftOption = a.getInt(R.styleable.HeaderView_leftOption, OPTION_BACK);
		a.recycle();
		if (title != null) {
			mTitle.setText(title);
		}
		// 0 hides the left button. Any other value keeps it and sets its text only when optionText
		// knows the value; renaming casts header_lbtn to TextView.
		if (mLeftOption == 0) {
			mBack.setVisibility(View.GONE);
		} else if (optionText(mLeftOption) != 0) {
			((TextView) mBack).setText(optionText(mLeftOption));
		}
		// The right button becomes visible only for a labeled option; 0 or an unknown value leaves
		// it as inflated.
		int word = optionText(mOption);
		if (word != 0) {
			((TextView) findViewById(R.id.header_rbtn_text)).setText(word);
			mRight.setVisibility(View.VISIBLE);
		}
	}

	// 按钮上的字
	private static int optionText(int option) {
		// Returns a string resource id, or 0 when there is no label; 0 is never a valid resource
		// id, so callers treat it as "none".
		switch (option) {
		case OPTION_BACK:
			return R.string.wf_hv_back;
		case 4:
			return R.string.wf_hv_edit;
		case 5:
			return R.string.wf_hv_share;
		case 6:
			return R.string.wf_hv_prize;
		case 7:
			return R.string.wf_hv_filter;
		case 8:
			return R.string.wf_hv_download;
		case 9:
			return R.string.wf_hv_save;
		case 10:
			return R.string.wf_hv_records;
		default:
			return 0;
		}
	}

	@Override
	public void onClick(View v) {
		if (mListener == null) {
			return;
		}
		// Each side reports its stored option. The view does nothing else on click, so option 1
		// does not navigate back by itself.
		if (v == mBack) {
			mListener.OnHeaderClick(v, mLeftOption);
		} else if (v == mRight) {
			mListener.OnHeaderClick(v, mOption);
		}
	}

	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		mListener = listener;
	}

	public void setHeaderTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * 背景色，参数为颜色资源id
	 */
	public void setBackGroundColor(int colorResId) {
		setBackgroundColor(getResources().getColor(colorResId));
	}

	/**
	 * 标题颜色，参数为颜色资源id
	 */
	public void setHeaderTitleColor(int colorResId) {
		mTitle.setTextColor(getResources().getColor(colorResId));
	}

	public interface OnHeaderClickListener {
		public void OnHeaderClick(View view, int option);
	}
}
