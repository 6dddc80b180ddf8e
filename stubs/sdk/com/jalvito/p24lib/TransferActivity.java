package com.jalvito.p24lib;

import android.app.Activity;
import android.os.Bundle;

/** Stand-in for the Przelewy24 payment screen, which can't be reached here: the payment is cancelled. */
public class TransferActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
