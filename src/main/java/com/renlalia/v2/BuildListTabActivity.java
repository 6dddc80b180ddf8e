/*
 * Shows a two-tab dialog for one map point. Both tabs get the incoming pointID extra, which is 0
 * when the extra is absent. The first tab launches BuildListActivity and the second launches
 * BuildCanntListActivity, both added through Utils.setIndicator. On creation it selects the tab
 * whose tag was saved under "LastSelect" and pushes command -10 with TAG to GameSceneActivity.
 * finish marks this class expired in Orderbroadcast, and the close button and back key both check
 * the current game scene activity before leaving.
 */
package com.renlalia.v2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;

import com.renlalia.activity.CustomizeTabActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.utils.PlayGuideUtils;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

public class BuildListTabActivity extends CustomizeTabActivity implements
		OnTabChangeListener {

	private TabHost mTabHost;
	Button btn_close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost_close);

		TabHost mTabHost = getTabHost();
		this.mTabHost = mTabHost;

		Intent i1 = new Intent(this, BuildListActivity.class);
		i1.putExtra("pointID", this.getIntent().getIntExtra("pointID", 0));
		Utils.setIndicator(
				mTabHost,
				getResources().getString(R.string.building),
				R.drawable.tab_upgrade,
				getResources().getString(R.string.building_upgrade),
				i1);
		
		Intent i2 = new Intent(this, BuildCanntListActivity.class);
		i2.putExtra("pointID", this.getIntent().getIntExtra("pointID", 0));
		
		Utils.setIndicator(
				mTabHost,
				getResources().getString(R.string.more),
				R.drawable.tab_city,
				getResources().getString(R.string.more),
				i2);
		
		// Uses the same key that onTabChanged writes, with an empty string as the default when
		// nothing has been saved yet.
		String tabId = getPreferences(0).getString("LastSelect", "");
		mTabHost.setCurrentTabByTag(tabId);
		

		btn_close = (Button) findViewById(R.id.tabhost_btn_close);
		btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the current scene activity holds a pg object, the clue index from
				// playGuideClue decides the next step. Message 0 goes to its handler only when the
				// index is non-negative and that buildid row has 0 in column 2. finish runs in
				// every case.
				PlayGuideUtils pg=(PlayGuideUtils) MGameApplication.Instance().getCurrentGameSceneActivity().pg;
				if(pg!=null){
					int index=pg.playGuideClue(pg.usercount);
					
					if(index>=0 && pg.pb.buildid[index][2]==0){
						pg.handler.sendEmptyMessage(0);
					}
				}

				finish();
			}
		});
		
		Orderbroadcast.forwardCommandPush(
				"com.renlalia.v2.GameSceneActivity",
				-10,
				new String[]{ TAG });
	}

	@Override
	public void onTabChanged(String arg0) {
		SharedPreferences localPreferences = getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor localEditor = localPreferences.edit();
		localEditor.putString("LastSelect", arg0);
		localEditor.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.debug("BuildListTabActivity", "requestCode:" + requestCode
				+ " resultCode:" + resultCode);
	}

	@Override
	public void finish() {
		Orderbroadcast.markExpired(getClass().getName());
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		// While both the scene activity and its pg are present, back opens the scene's exit
		// dialog. Otherwise the default back behaviour closes this screen.
		if(MGameApplication.Instance().getCurrentGameSceneActivity()!=null && MGameApplication.Instance().getCurrentGameSceneActivity().pg!=null)
			MGameApplication.Instance().getCurrentGameSceneActivity().showExitDialog(this);
		else
		super.onBackPressed();
	}
}
