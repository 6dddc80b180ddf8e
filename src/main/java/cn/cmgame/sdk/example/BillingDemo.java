/*
 * Launcher that immediately starts LodingActivity and then calls finish(), so this activity does
 * not remain on the back stack.
 */
package cn.cmgame.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renlalia.v2.LodingActivity;

public class BillingDemo extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent=new Intent(this, LodingActivity.class);
		startActivity(intent);
		finish();
	}
}
