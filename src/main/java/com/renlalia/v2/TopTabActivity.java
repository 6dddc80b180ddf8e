/*
 * Hosts five ranking tabs, each running its own activity, plus a close tab, and reopens on the tab
 * chosen last. The choice is kept in this activity's private preferences under LastSelect. Picking
 * close finishes the activity instead of saving, so close is never stored or restored.
 */
package com.renlalia.v2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.renlalia.activity.CustomizeTabActivity;

import hy.ysg.uc.R;

public class TopTabActivity extends CustomizeTabActivity implements TabHost.OnTabChangeListener,
		TabHost.TabContentFactory
{
	private TabHost mTabHost;
	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost);
		TabHost tabHost = getTabHost();
		mTabHost = tabHost;
		Utils.setIndicator(mTabHost, "player_tab", R.drawable.tab_player, getResources().getString(R.string.toptab_players), new Intent(this, TopPlayerActivity.class));
		Utils.setIndicator(mTabHost, "city_top", R.drawable.tab_city, getResources().getString(R.string.toptab_city), new Intent(
				this, TopCityActivity.class));
		Utils.setIndicator(mTabHost, "ally_top", R.drawable.tab_ally, getResources().getString(R.string.toptab_ally), new Intent(
				this, TopAllyActivity.class));
		Utils.setIndicator(mTabHost, "attack_top", R.drawable.tab_fight, getResources().getString(R.string.toptab_attack), new Intent(
				this, TopAttackActivity.class));
		Utils.setIndicator(mTabHost, "defend_top", R.drawable.tab_donate, getResources().getString(R.string.toptab_defend), new Intent(
				this, TopDefendActivity.class));
		Utils.setCloseIndicator(mTabHost);
		mTabHost.setOnTabChangedListener(this);
		// The listener is already registered here, so restoring a tab goes through onTabChanged
		// like a user's choice.
		String tabId = getPreferences(0).getString("LastSelect", "");
		mTabHost.setCurrentTabByTag(tabId);
	}

	@Override
	public void onTabChanged(String tabId)
	{
		if (tabId.equals("close"))
		{
			finish();
		}
		else
		{
			// commit writes at once, so the choice is there the next time the activity opens.
			SharedPreferences.Editor localEditor = getPreferences(0).edit();
			localEditor.putString("LastSelect", tabId);
			localEditor.commit();
		}
	}

	@Override
	public View createTabContent(String tag)
	{
		// When a tab asks this factory for content, it gets a blank TextView and the window is
		// hidden.
		final TextView tv = new TextView(this);
		this.setVisible(false);
		return tv;
	}

	View.OnClickListener mCloseListener;
}
