package com.renlalia.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog extends ProgressDialog{

	public MyProgressDialog(Context context) {
		super(context);
	}

	@Override
	public void onBackPressed() {
		// Back presses are ignored so the dialog stays open.
	}

	@Override
	public void setMessage(CharSequence message) {
		super.setMessage(message);
	}
}
