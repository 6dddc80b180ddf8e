/*
 * Shows a tabbed window sized to 98% of the screen, with two tabs that each host a hero list
 * activity and a close tab. Each tab change is written to this activity's private preferences
 * under "LastSelect", and onCreate selects that stored tag again once the tabs and the listener
 * are in place. Choosing the tab tagged "close" finishes the activity and is not stored.
 */
package com.renlalia.v2;

import android.content.Context;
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

import hy.ysg.uc.R;

/**
 * 武将列表 TabActivity
 * 
 */
public class UserTabActivity extends CustomizeTabActivity implements
		OnTabChangeListener, TabContentFactory {
	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Scale factors of 0.98 and 0.98 are passed to Utils.getWinlayoutParams, so the window
		// nearly fills the screen.
		getWindow().setAttributes(
				Utils.getWinlayoutParams(this, 0.98, 0.98));
		setContentView(R.layout.tabhost);

		TabHost localTabHost = getTabHost();
		this.mTabHost = localTabHost;

		// 包括2个Activity的调用，HeroMeListActivity，HeroMeSpareListActivity。
		Utils.setIndicator(
				mTabHost,
				"hero_active",
				hy.ysg.uc.R.drawable.tab_hero_active,getResources().getString(R.string.new_55), new Intent(this,HeroMeListActivity.class)
		);
		Utils.setIndicator(
				mTabHost,
				"hero_spare",
				hy.ysg.uc.R.drawable.tab_hero_spare,getResources().getString(R.string.new_72), new Intent(this,HeroMeSpareListActivity.class)
		);
		
		// Adds the close tab. onTabChanged finishes the activity for the tag "close".
		Utils.setCloseIndicator(this.mTabHost);

		// The listener is attached after the tabs are added, so adding the first tab does not
		// overwrite the saved tag before it is read.
		this.mTabHost.setOnTabChangedListener(this);
		SharedPreferences localSharedPreferences = getPreferences(Context.MODE_PRIVATE);
		// On first launch nothing is stored yet, so the empty default is passed to
		// setCurrentTabByTag.
		String str = localSharedPreferences.getString("LastSelect", "");
		this.mTabHost.setCurrentTabByTag(str);
	}


	@Override
	public void onTabChanged(String tabId) {
		// The close tab ends the screen before anything is saved.
		if (tabId.equals("close")) {
			finish();
			return;
		} else {
			// getPreferences uses a file private to this activity, so "LastSelect" is read back
			// only by onCreate here. commit() writes synchronously.
			SharedPreferences.Editor localEditor = getPreferences(
					Context.MODE_PRIVATE).edit();
			localEditor.putString("LastSelect", tabId);
			localEditor.commit();
			return;
		}
	}

	@Override
	public View createTabContent(String tag) {
		TextView tv = new TextView(this);
		setVisible(false);
		return tv;
	}

	View.OnClickListener mCloseListener;
	
}
