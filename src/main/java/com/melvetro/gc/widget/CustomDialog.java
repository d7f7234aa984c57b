/*
 * Builds a dialog without a title bar from the wf_custom_dialog layout. Builder collects a title,
 * message, icon, custom view and up to three buttons, and create() shows only the parts that were
 * set. Each button that has text calls its listener with the dialog and the matching
 * DialogInterface button constant, then dismisses the dialog, so listeners need not dismiss it.
 * Every create() call inflates a fresh layout and a new dialog.
 */
package com.melvetro.gc.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.gc.R;

/**
 * 自定义对话框：图标、标题、消息或自定义内容、最多三个按钮。
 * 按钮点击后先调用其监听器，再关闭对话框。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
		// Removes the platform title bar, whose place the layout's own title view takes; this must
		// happen before setContentView, which create() calls later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		/**
		 * 0 means no icon; create() shows the icon view only for a non-zero resource id.
		 */
		private int icon;
		private View contentView;
		private String positiveText, negativeText, thirdText;
		private DialogInterface.OnClickListener positiveListener, negativeListener, thirdListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			// The resource is resolved when this is called, using the Builder's context.
			this.title = context.getString(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setIcon(int icon) {
			this.icon = icon;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(text), listener);
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(text), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Unlike the other two buttons this one takes only a string resource and has no String
		 * overload.
		 */
		public Builder setThirdButton(int text, DialogInterface.OnClickListener listener) {
			this.thirdText = context.getString(text);
			this.thirdListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			View layout = LayoutInflater.from(context).inflate(R.layout.wf_custom_dialog, null);

			TextView titleView = (TextView) layout.findViewById(R.id.wf_cd_title);
			if (title != null) {
				titleView.setText(title);
			} else {
				// Only the title is ever hidden here; the icon, message, content and buttons are
				// only ever made visible, so when unset they keep the visibility the layout gives
				// them.
				titleView.setVisibility(View.GONE);
			}
			if (icon != 0) {
				ImageView iv = (ImageView) layout.findViewById(R.id.wf_cd_icon);
				iv.setImageResource(icon);
				iv.setVisibility(View.VISIBLE);
			}
			if (message != null) {
				TextView tv = (TextView) layout.findViewById(R.id.wf_cd_message);
				tv.setText(message);
				tv.setVisibility(View.VISIBLE);
			}
			if (contentView != null) {
				FrameLayout fl = (FrameLayout) layout.findViewById(R.id.wf_cd_content);
				// The view is added as given; addView throws if it already has a parent, so the
				// same view cannot be reused in a second dialog while the first still holds it.
				fl.addView(contentView);
				fl.setVisibility(View.VISIBLE);
			}
			setButton(dialog, (Button) layout.findViewById(R.id.wf_cd_positive), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.wf_cd_negative), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.wf_cd_third), thirdText,
					thirdListener, DialogInterface.BUTTON_NEUTRAL);

			dialog.setContentView(layout);
			return dialog;
		}

		private void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A button without text is left untouched and its listener is ignored, so a listener
			// only takes effect together with text.
			if (text == null) {
				return;
			}
			button.setText(text);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					// Dismissal follows the listener, so the listener still sees the dialog
					// showing; with a null listener the click just closes it.
					dialog.dismiss();
				}
			});
		}
	}
}
