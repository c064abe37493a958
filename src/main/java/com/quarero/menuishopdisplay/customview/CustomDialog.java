/*
 * Dialog built by a fluent Builder: the setters only store the title and the two button texts and
 * listeners, and create hands a new dialog to build, which inflates the layout, fills the title,
 * wires or hides each button and sets the content. Subclasses pass their own dialog type into
 * build and can look up further views in the inflated layout afterwards.
 */
package com.quarero.menuishopdisplay.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quarero.menuishopdisplay.R;

/**
 * 带标题和确定、取消按钮的对话框
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		protected Context context;
		/**
		 * Filled by build, so it is null until create has run.
		 */
		protected View layout;
		private String title;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			return build(new CustomDialog(context));
		}

		/** 为对话框填入标题和按钮；没有设置的按钮不显示 */
		protected <T extends CustomDialog> T build(T dialog) {
			// Must come before setContentView, since window features cannot be requested once
			// content is added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
			((TextView) layout.findViewById(R.id.tv_dialog_title)).setText(title);
			bindButton(dialog, R.id.btn_dialog_positive, positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, R.id.btn_dialog_negative, negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void bindButton(final Dialog dialog, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) layout.findViewById(id);
			// A button whose text was never set stays hidden, whatever listener was given.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Reports the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE; the dialog is not
					// dismissed here, so the listener has to do that.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
