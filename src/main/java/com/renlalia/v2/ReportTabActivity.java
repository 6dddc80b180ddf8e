/*
 * Hosts four report tabs, each starting ReportActivity with report_type 2, 4, 3 or 1, plus a close
 * tab. The last tab chosen is saved under "LastSelect" in this activity's preferences and selected
 * again on the next launch; choosing the close tab finishes the activity.
 */
package com.renlalia.v2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.renlalia.activity.CustomizeTabActivity;

import hy.ysg.uc.R;

public class ReportTabActivity extends CustomizeTabActivity 
						implements TabHost.OnTabChangeListener, TabHost.TabContentFactory {
	private TabHost mTabHost;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost);
		getWindow().setAttributes(Utils.getWinlayoutParams(this,0.98D,0.98D));
		TabHost tabHost = getTabHost();
		mTabHost = tabHost;
		
	
	
		
		
		Intent intent = new Intent(this, ReportActivity.class);
		intent.putExtra("report_type", 2);
		Utils.setIndicator(mTabHost, "all_report_tab", R.drawable.tab_fight, getResources().getString(R.string.allay_report_attack), intent);


		intent = new Intent(this, ReportActivity.class);
		intent.putExtra("report_type", 4);
		Utils.setIndicator(mTabHost, "attack_top", R.drawable.tab_other, getResources().getString(R.string.tileinfo_spy), intent);
		
		intent = new Intent(this, ReportActivity.class);
		intent.putExtra("report_type", 3);
		Utils.setIndicator(mTabHost, "ally_top", R.drawable.tab_reinforcement, getResources().getString(R.string.allay_report_support), intent);

		intent = new Intent(this, ReportActivity.class);
		intent.putExtra("report_type", 1);
		Utils.setIndicator(mTabHost, "city_top", R.drawable.tab_trade, getResources().getString(R.string.allay_report_Transport), intent);
		
		Utils.setCloseIndicator(mTabHost);
		
		// Attached before the saved tab is restored, so restoring also passes through
		// onTabChanged.
		mTabHost.setOnTabChangedListener(this);
		// Falls back to an empty tag on the first run.
		String selectTab = this.getPreferences(MODE_PRIVATE).getString("LastSelect", "");
		mTabHost.setCurrentTabByTag(selectTab);
	}
	
	public void onTabChanged(String paramString) {
		// The close tag finishes the activity and is never saved, so the screen never reopens on
		// it.
		if (paramString.equals("close")) {
			finish();
		} else {
			SharedPreferences.Editor localEditor = this.getPreferences(MODE_PRIVATE).edit();
			localEditor.putString("LastSelect", paramString);
			localEditor.commit();
		}
	}

	public View createTabContent(String paramString) {
		TextView localView = new TextView(this);
		this.setVisible(false);
		return localView;
	}

	View.OnClickListener mCloseListener;
}
