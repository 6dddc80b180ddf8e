/*
 * Hosts three tabs for troops, marches and trades, each backed by its own activity, plus a close
 * tab, in a window with layout parameters taken from Utils. The tag of the last selected tab is
 * saved to this activity's private preferences on every change and restored at startup. Selecting
 * the "close" tag finishes the activity and is not saved.
 */
package com.renlalia.v2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.renlalia.activity.CustomizeTabActivity;

import hy.ysg.uc.R;

public class CityTroopTabActivity extends CustomizeTabActivity implements
		TabHost.OnTabChangeListener, TabHost.TabContentFactory {

	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost);

		getWindow().setAttributes(Utils.getWinlayoutParams(this, 0.98, 0.98));

		TabHost tabHost = getTabHost();

		// Trims 2 pixels from the tab host's bottom padding and keeps the other sides unchanged.
		tabHost.setPadding(tabHost.getPaddingLeft(), tabHost.getPaddingTop(),
				tabHost.getPaddingRight(), tabHost.getPaddingBottom() - 2);

		mTabHost = tabHost;

		Utils.setIndicator(mTabHost, "player_tab", R.drawable.tab_troop_1,

		getResources().getString(R.string.report_label_troops), new Intent(
				this, RallyPointActivity.class));

		Utils.setIndicator(mTabHost, "march_tab", R.drawable.tab_troop_2,

		getResources().getString(R.string.loading_32), new Intent(this,
				TroopMarchActivity.class));

		Utils.setIndicator(mTabHost, "trade_tab", R.drawable.tab_troop_3,
				getResources().getString(R.string.txt_305), new Intent(this,
						TradeActivity.class));

		Utils.setCloseIndicator(mTabHost);

		mTabHost.setOnTabChangedListener(this);
		// Reads the tag saved by onTabChanged; before anything has been saved it is an empty
		// string.
		String tabId = getPreferences(Activity.MODE_PRIVATE).getString(
				"LastSelect", "");

		mTabHost.setCurrentTabByTag(tabId); // Set the initial tab
	}

	@Override
	public void onTabChanged(String tabId) {

		// A "close" tag is never written to preferences, so it cannot be restored on the next
		// launch.
		if (tabId.equals("close")) {
			finish();
		} else {
			// 记录当前选择的项
			SharedPreferences.Editor localEditor = getPreferences(
					Activity.MODE_PRIVATE).edit();
			localEditor.putString("LastSelect", tabId);
			// commit writes synchronously, so the choice is stored before the next onCreate reads
			// it.
			localEditor.commit();
		}
	}

	@Override
	public View createTabContent(String tag) {
		TextView tv = new TextView(this);
		return tv;
	}

	View.OnClickListener mCloseListener;
}
