package com.renlalia.v2;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import hy.ysg.uc.R;

/** Stand-in for the PayPal payment screen, whose SDK is not here: it says so and closes, crediting nothing. */
public class PayPalPayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paypal_pay_layout);
		Toast.makeText(this, "PayPal is not available.", Toast.LENGTH_LONG).show();
		finish();
	}
}
