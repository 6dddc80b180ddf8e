package com.renlalia.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Download progress dialog with a horizontal bar.
 */
public class ProgressBarDialog extends ProgressDialog{

	public ProgressBarDialog(Context context) {
		super(context);
		// ProgressDialog picks its layout from this style when first shown, so it must be set
		// before show().
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	}

	@Override
	public void onBackPressed() {
		// Back presses are ignored so the dialog stays open.
	}

	@Override
	public void setMessage(CharSequence message) {
		super.setMessage(message);
	}

	/** ProgressBar posts its own redraws, so the download thread may call these two. */
	public void setDMax(int max) {
		setMax(max);
	}

	public void setDProgress(int progress) {
		setProgress(progress);
	}
}
