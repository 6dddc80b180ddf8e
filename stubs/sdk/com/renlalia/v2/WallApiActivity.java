package com.renlalia.v2;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import hy.ysg.uc.R;

/** Stand-in for the ad wall (offers for gold), whose SDK is not here: it says so and closes, crediting nothing. */
public class WallApiActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallapi_layout);
		Toast.makeText(this, "The offer wall is not available.", Toast.LENGTH_LONG).show();
		finish();
	}
}
