/*
 * Shows a fixed placeholder layout whose text can be replaced by a string resource id passed in
 * the showContent extra.
 */
package com.renlalia.v2;

import android.os.Bundle;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;

import hy.ysg.uc.R;

public class TempEmptyActive extends CustomizeActivity {

	@Override
	public void serverCommand(String commandName, String[] strInfos) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temp_empty_layout);
		int showContent=getIntent().getIntExtra("showContent",-1);
		// The default of -1, or any id that is not positive, keeps the layout's own text.
		if(showContent>0){
			TextView tv=(TextView)findViewById(R.id.temp_empty_text);
			tv.setText(getString(showContent));
		}
	}
}
