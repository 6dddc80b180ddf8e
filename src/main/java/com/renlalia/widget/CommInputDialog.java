/*
 * Builds an input dialog with a title, one text field, a cancel button and a positive button. The
 * builder keeps the dialog and its inflated layout after create(), so later calls to
 * setPositiveButton and getInput work on that live dialog. Calls therefore have an order: create()
 * first, then wire the positive button and read input.
 */
package com.renlalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hy.ysg.uc.R;

public class CommInputDialog extends Dialog {

	public CommInputDialog(Context context) {
		super(context);
	}

	public CommInputDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String positiveButtonText;
		private EditText et;
		private TextView txtTitle;
		private View layout;
		CommInputDialog dialog;

		OnClickListener positiveButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder(Context context, String title) {
			this.context = context;
			this.title = title;
		}

		/**
		 * 设置按钮
		 */
		public Builder setPositiveButton(OnClickListener listener) {

			// Passing null text keeps whatever label the layout gives the OK button.
			return this.setPositiveButton(null, listener);

		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			// Before create() only the text and listener are stored; create() does not apply them,
			// so the button is wired only when this runs after create().
			if (dialog != null && layout != null) {
				Button btnOk = (Button) layout.findViewById(R.id.common_btn_ok);
				if (positiveButtonText != null) {
					btnOk.setText(positiveButtonText);
				}
				btnOk.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The stored listener must not be null here, and it receives the dialog
						// with BUTTON_POSITIVE.
						positiveButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
			}

			return this;
		}

		public String getInput() {
			// Returns an empty string when create() has not been called yet.
			String str = "";
			if (dialog != null && layout != null) {
				et = (EditText) dialog.findViewById(R.id.common_input);
				str = et.getText().toString();
			}

			return str;
		}

		public CommInputDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call builds a fresh dialog and layout, replacing any earlier ones the builder
			// held.
			dialog = new CommInputDialog(context, R.style.custom_dialog);
			layout = inflater.inflate(R.layout.common_input_layout, null);
			dialog.setContentView(layout);
			et = (EditText) dialog.findViewById(R.id.common_input);
			txtTitle = (TextView) dialog.findViewById(R.id.common_title);
			// A null or empty title leaves the layout's own title text.
			if (title != null && !title.equals("")) {
				txtTitle.setText(title);
			}
			Button btnCancel = (Button) layout.findViewById(R.id.common_btn_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancel only closes the dialog; no caller listener is run.
					dialog.cancel();
				}
			});

			return dialog;
		}

	}
}
