/*
 * Test screen that shows the login layout with the bottom_panel_3 bar added on top of it.
 */
package com.renlalia.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import hy.ysg.uc.R;

public class testPanelActivity extends CustomizeActivity {
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		// Inflated without a parent, then added at full width and its own height over the existing
		// content.
		View mBarView = View.inflate(this, R.layout.bottom_panel_3, null) ;
		addContentView(mBarView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	public void serverCommand(String cmdName, String[] params) {
		
	}

}
