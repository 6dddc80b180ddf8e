package com.renlalia.activity;

import android.os.Bundle;
import android.view.View;

import hy.ysg.uc.R;

/**
 * Test screen that stacks the bottom panel over the login layout.
 */
public class testPanelActivity extends CustomizeActivity {
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		View mBarView = View.inflate(this, R.id.bottomPanel, null) ;
		addContentView(mBarView, null);
	}
	
	@Override
	public void serverCommand(String cmdName, String[] params) {
		
	}

}
