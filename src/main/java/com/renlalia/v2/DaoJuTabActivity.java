/*
 * Hosts a tab host with a props tab, which runs PropertyActivity, and a close tab. onCreate
 * reopens the tab whose tag was saved under LastSelect in this activity's preferences.
 * onTabChanged finishes on the "close" tag and saves every other tag.
 */
package com.renlalia.v2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TextView;

import com.renlalia.activity.CustomizeTabActivity;
import com.renlalia.v2.drag.PropertyActivity;

import hy.ysg.uc.R;

public class DaoJuTabActivity extends CustomizeTabActivity implements
		OnTabChangeListener, TabContentFactory {

	View.OnClickListener mCloseListener;
	private TabHost mTabHost;

	protected void onCreate(Bundle bundle) {

		super.onCreate(bundle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost);
		getWindow().setAttributes(
				Utils.getWinlayoutParams(this, 0.98, 0.98));

		TabHost tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);
		mTabHost = tabHost;
		Utils.setIndicator(mTabHost, "daoju", R.drawable.tab_props, getResources()
				.getString(R.string.msg_198),
				new Intent(this, PropertyActivity.class));
		Utils.setCloseIndicator(mTabHost);
		SharedPreferences pres = getPreferences(0);
		String tabId = pres.getString("LastSelect", "");
		mTabHost.setCurrentTabByTag(tabId);
	}

	public void onTabChanged(String tabId) {

		if (tabId.equals("close")) {
			finish();
		} else {
			SharedPreferences pres = getPreferences(0);
			SharedPreferences.Editor editor = pres.edit();
			editor.putString("LastSelect", tabId);
			// commit writes the tag before returning, so it is there the next time onCreate runs.
			editor.commit();
		}
	}

	@Override
	public View createTabContent(String tag) {

		TextView view = new TextView(this);

		// Hides the window and returns an empty view.
		this.setVisible(false);
		return view;
	}

}
