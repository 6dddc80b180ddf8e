/*
 * Hosts a tabbed place picker: a city list, a trading center list and a marks list, each run as
 * its own activity, plus a close tab and a pair of coordinate fields with a go button.
 * onTabChanged stores the last chosen tab in this activity's private preferences, and onCreate
 * reads it back to reopen that tab. Choosing the close tab finishes the activity instead of being
 * stored. The go button turns the typed x and y into a world map tile id, sends it as a world
 * command, then closes.
 */
package com.renlalia.v2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.renlalia.activity.CustomizeTabActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.WorldMapTile;

import hy.ysg.uc.R;

public class PlaceTabActivity extends CustomizeTabActivity implements
		TabHost.OnTabChangeListener, TabContentFactory ,View.OnClickListener{

	private TabHost mTabHost;
	private EditText mEditorX;
	private EditText mEditorY;
	private Button mGoto;
	View.OnClickListener mCloseListener;
	
	/**
	 * Launch mode from the intent extra, 1 if the caller gave none.
	 */
	private int flag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost_place);
		flag = getIntent().getIntExtra("flag", 1);

		TabHost tabHost = getTabHost();
		mTabHost = tabHost;

		// city
		Intent intent = new Intent();
		intent.setClass(this, CityListActivity.class);
		// Forwards the caller's flag to the city list, which receives 0 when the extra is absent.
		intent.putExtra("flag", getIntent().getIntExtra("flag", 0));
		Utils.setIndicator(mTabHost,"cities",R.drawable.tab_upgrade,
				getResources().getString(R.string.place_tab_city),
				intent);
		// trading_center
		Utils.setIndicator(mTabHost,"trading_center", R.drawable.list_icon_trade,
				getResources().getString(R.string.txt_345), new Intent(this,
						TradingCenterListActivity.class));
		//mark
		Utils.setIndicator(mTabHost,"marks",R.drawable.tab_city,
				getResources().getString(R.string.place_tab_favorite),
				new Intent(this,MarkListActivity.class));
		
		 Utils.setCloseIndicator(mTabHost);
		
		tabHost.setOnTabChangedListener(this);
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		// Same key that onTabChanged writes.
		String last = preferences.getString("LastSelect", "");
		tabHost.setCurrentTabByTag(last);
		 
	    mEditorX = (EditText)findViewById(R.id.place_x);
	    mEditorY = (EditText)findViewById(R.id.place_y);
	    mGoto = (Button)findViewById(R.id.place_goto);
	    mGoto.setOnClickListener(this);
	}
	 
	/**
	 * Builds a tab whose indicator is tab_item_layout showing the given icon and string resource
	 * title, with the given activity intent as content.
	 */
	private void setIndicator(String tag,int iconId,int titleId, Intent content) {
		String strTitle = getResources().getString(titleId);
		View viewIndicator = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.tab_item_layout, null);
		ImageView imageView = (ImageView) viewIndicator.findViewById(R.id.main_activity_tab_image);
		imageView.setBackgroundResource(iconId);
		TextView textView = (TextView) viewIndicator.findViewById(R.id.main_activity_tab_text);
		textView.setText(strTitle);
		TabSpec spec = mTabHost.newTabSpec(tag).setIndicator(viewIndicator).setContent(content);
		mTabHost.addTab(spec);
	}
	
	/**
	 * Tagged "close" with this activity as content factory, so createTabContent supplies its view.
	 */
	private void setCloseTab() {
		String strTitle = getResources().getString(R.string.close);
		View viewIndicator = LayoutInflater.from(mTabHost.getContext()).inflate(
				R.layout.tab_item_layout, null);
		ImageView imageView = (ImageView) viewIndicator
				.findViewById(R.id.main_activity_tab_image);
		imageView.setBackgroundResource(R.drawable.tab_close);
		TextView textView = (TextView) viewIndicator
				.findViewById(R.id.main_activity_tab_text);
		textView.setText(strTitle);
		TabSpec spec = mTabHost.newTabSpec("close").setIndicator(viewIndicator).setContent(this);
		mTabHost.addTab(spec);
	}

	@Override
	public void onClick(View v) {
		// Both fields must parse as whole numbers; with x "12" and y "abc" the second parse
		// throws, so no command is sent and the activity stays open.
		try {
			int x = Integer.parseInt( mEditorX.getText().toString() );
			int y = Integer.parseInt( mEditorY.getText().toString() );
			Utils.debug("place" ,"x:"+x+"y:"+y+"id:"+WorldMapTile.getID(x, y));
			int point = WorldMapTile.getID(x, y);
			Orderbroadcast.forwardCommandPush(767, new String[]{"world", ""+point});
			finish();
		} catch (NumberFormatException e) {
			return;
		}
		return;
	}

	@Override
	public void onTabChanged(String tabId) {
		// The close tab finishes rather than being saved, so it is never restored as the last tab.
		if (tabId.equals("close")) {
			PlaceTabActivity.this.finish();
		} else {
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("LastSelect", tabId);
			// commit writes synchronously and returns once the value is stored.
			editor.commit();
		}
	}

	@Override
	public View createTabContent(String tag) {
		// Close tab content is an empty view, and the window is hidden as it is shown.
		TextView tv = new TextView(this);
		setVisible(false);
		return tv;
	}

}
