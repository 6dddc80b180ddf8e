/*
 * Shows a fixed text in the dec_content view of a title-less layout; serverCommand ignores every
 * command.
 */
package com.renlalia.v2;

import android.Manifest;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;

import hy.ysg.uc.R;

public class DesOfResActivity extends CustomizeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏

		setContentView(R.layout.description_of_responsibilities);
		
		TextView dec = (TextView)findViewById(R.id.dec_content);
		
		dec.setText("到口nfl空度年离开的女离开的女离开的");
		new Manifest();
		
	}

	@Override
	public void serverCommand(String cmdName, String[] arguments) {

	}

}
