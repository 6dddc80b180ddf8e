/*
 * Hosts two tabs, the task list and TaskDoneActivity, plus a close tab, in a window sized by
 * Utils.getWinlayoutParams with 0.98 and 0.98. The selected tab's tag is saved to the activity's
 * private preferences under LastSelect on each change and restored in onCreate. The close tab is
 * not saved; choosing it finishes the activity instead.
 */
package com.renlalia.v2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.renlalia.activity.CustomizeTabActivity;

import hy.ysg.uc.R;

public class TaskTabActivity extends CustomizeTabActivity implements TabHost.OnTabChangeListener, TabHost.TabContentFactory {

	private TabHost mTabHost;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.tabhost);
		getWindow().setAttributes(Utils.getWinlayoutParams(this,0.98,0.98));
		mTabHost = getTabHost();
		Resources res = getResources();
		Utils.setIndicator(mTabHost,"player_tab", R.drawable.tab_task_list,res.getString(R.string.msg_48), new Intent(this,TaskListActivity.class));
		Utils.setIndicator(mTabHost,"city_top", R.drawable.tab_task_done,res.getString(R.string.t_118),new Intent(this,TaskDoneActivity.class));
		Utils.setCloseIndicator(mTabHost);
		mTabHost.setOnTabChangedListener(this);
		// Mode 0 gives preferences private to this activity; LastSelect holds the tag saved by
		// onTabChanged.
		SharedPreferences settings = getPreferences(0);
		String tabId = settings.getString("LastSelect", "");
		mTabHost.setCurrentTabByTag(tabId);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Close is never persisted, so reopening returns to the last content tab.
		if(tabId.equals("close")){
			finish();
		}else{
			SharedPreferences.Editor localEditor = getPreferences(0).edit();
			localEditor.putString("LastSelect", tabId);
			localEditor.commit();
		}
	}

	@Override
	public View createTabContent(String tag) {
		// Hides the whole activity window and returns an empty TextView as the tab's content.
		TextView tv = new TextView(this);
		this.setVisible(false);
		return tv;
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	View.OnClickListener mCloseListener;

}
