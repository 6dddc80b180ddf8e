/*
 * A builder gathers a title, a message, an optional content view and up to three button texts and
 * listeners, then `create()` inflates `R.layout.dialog`, fills or hides each part and wires the
 * buttons. Buttons are addressed by an index, 0 for positive, 1 for negative and 2 for neutral,
 * which selects the same slot in `BUTTON_IDS`, `WHICH`, `buttonTexts` and `listeners`. The builder
 * keeps the last dialog and layout it made, so `show()` reuses that dialog and a button set later
 * is wired into it straight away.
 */
package com.renlalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hy.ysg.uc.R;

/**
 * The game's styled dialog: title, message or custom content, and up to three buttons.
 * A button calls its listener only; the listener dismisses the dialog.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		/**
		 * Kept in the same order as `WHICH` and the two arrays below. Reordering one of them alone
		 * would wire a button to another slot's text or report a wrong `which` code to its
		 * listener.
		 */
		private static final int[] BUTTON_IDS = { R.id.positiveButton, R.id.negativeButton,
				R.id.neutralButton };
		private static final int[] WHICH = { DialogInterface.BUTTON_POSITIVE,
				DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };
		private Context context;
		private String title;
		private String message;
		private View contentView;
		private String[] buttonTexts = new String[3];
		private DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];
		/**
		 * `layout` and `dialog` stay null until `create()`. `setButton` tests `layout` to decide
		 * whether there is a view to wire yet.
		 */
		private View layout;
		private CustomDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * The resource-id overloads read the string through `context`, so they need the context
		 * given to the constructor.
		 */
		public Builder setTitle(int title) {
			return setTitle(context.getString(title));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(context.getString(message));
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			return setButton(0, text, listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			return setButton(1, text, listener);
		}

		public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
			return setButton(2, text, listener);
		}

		/**
		 * Also wires the button of a dialog already created, so buttons may be set after create().
		 */
		private Builder setButton(int i, String text, DialogInterface.OnClickListener listener) {
			buttonTexts[i] = text;
			listeners[i] = listener;
			if (layout != null) {
				bindButton(i);
			}
			return this;
		}

		private void bindButton(final int i) {
			Button btn = (Button) layout.findViewById(BUTTON_IDS[i]);
			// A slot without text is hidden with `GONE`, so buttons that were never set take no
			// space. A listener set with null text can never be clicked.
			if (buttonTexts[i] == null) {
				btn.setVisibility(View.GONE);
				return;
			}
			btn.setVisibility(View.VISIBLE);
			btn.setText(buttonTexts[i]);
			// The click reads `listeners[i]` when it happens. A null listener makes the click do
			// nothing, and since only the listener dismisses, the dialog then stays open.
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listeners[i] != null) {
						listeners[i].onClick(dialog, WHICH[i]);
					}
				}
			});
		}

		/**
		 * Builds a new dialog each call; show() and later button setters act on the last one.
		 */
		public CustomDialog create() {
			dialog = new CustomDialog(context, R.style.CustomDialog);
			layout = LayoutInflater.from(context).inflate(R.layout.dialog, null);
			TextView titleView = (TextView) layout.findViewById(R.id.title);
			if (title != null) {
				titleView.setText(title);
			} else {
				titleView.setVisibility(View.GONE);
			}
			TextView messageView = (TextView) layout.findViewById(R.id.message);
			if (message != null) {
				messageView.setText(message);
			} else {
				messageView.setVisibility(View.GONE);
			}
			if (contentView != null) {
				// A view can have only one parent, and `addView` throws when it already has one.
				// Detaching it first lets `create()` run again with the same content view.
				if (contentView.getParent() != null) {
					((ViewGroup) contentView.getParent()).removeView(contentView);
				}
				((LinearLayout) layout.findViewById(R.id.content)).addView(contentView,
						new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
			// All three slots are bound on every create, so each button's visibility follows the
			// texts set so far.
			for (int i = 0; i < BUTTON_IDS.length; i++) {
				bindButton(i);
			}
			dialog.setContentView(layout);
			return dialog;
		}

		/** Shows the created dialog, creating it first if needed. */
		public void show() {
			// Without an earlier `create()` the dialog is built here. After one, the existing
			// dialog is shown again, not rebuilt.
			if (dialog == null) {
				create();
			}
			dialog.show();
		}
	}
}
