/*
 * Shows a full-window tab bar with a coin tab, a settings tab and a close tab, and reopens on the
 * tab chosen last. Each tab change reaches onTabChanged. For the tag close it finishes the
 * activity; for any other tag it stores that tag under LastSelect in the activity's own
 * preferences. The next onCreate reads LastSelect back unless the tabIndex extra is 2, which
 * forces the settings tab.
 */
package com.renlalia.v2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.renlalia.activity.CustomizeTabActivity;

import hy.ysg.uc.R;

public class HelpTabActivity extends CustomizeTabActivity implements OnTabChangeListener, TabContentFactory{
	private TabHost mTabHost;
	View.OnClickListener mCloseListener;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost_full);   
		getWindow().setAttributes(Utils.getWinlayoutParams(this, 1., 1.));
		TabHost tabHost = getTabHost();
        mTabHost=tabHost;
        Utils.setIndicator(mTabHost, "plus",R.drawable.tab_coin, getResources().getString(R.string.msg_90),new Intent(this,plusActivity.class));

        Intent intent = new Intent(this,GamePreferenceActivity.class);
        // The settings screen gets the caller's pointID extra passed through, and 0 when the
        // caller gave none.
        intent.putExtra("pointID", getIntent().getIntExtra("pointID", 0));
        Utils.setIndicator(mTabHost, "preference",R.drawable.tab_help_setting, getResources().getString(R.string.helptab_settings),intent);
        Utils.setCloseIndicator(mTabHost);
        // The listener is set before a tab is selected, so the selection made below also reaches
        // onTabChanged.
        mTabHost.setOnTabChangedListener(this);
        int tabIndex = getIntent().getIntExtra("tabIndex", -1);
        // Only the value 2 is honoured. Any other value, including the default -1, falls back to
        // the saved tag, and with no saved tag the lookup gets an empty tag.
        if(tabIndex==2){
        	mTabHost.setCurrentTabByTag("preference");
        }else{
            SharedPreferences settings = getPreferences(0); 
    		String name = settings.getString("LastSelect", "");
    		mTabHost.setCurrentTabByTag(name);
        }
	}


	private void setIndicator(String tag,int imgID, String name, Intent intent) {
			View indicator = LayoutInflater.from(mTabHost.getContext()).inflate(
					R.layout.tab_item_layout, null);
			ImageView imageView = (ImageView) indicator.findViewById(R.id.main_activity_tab_image);
			imageView.setBackgroundResource(imgID);
			TextView textView = (TextView) indicator.findViewById(R.id.main_activity_tab_text);
			textView.setText(name);
			TabSpec ts=null;
			// Only the close tag takes its content from the given intent; every other tag uses
			// this activity as its content factory.
			if(tag.equals("close")){
				ts=mTabHost.newTabSpec(tag).setIndicator(indicator).setContent(intent);
			}else{
				ts=mTabHost.newTabSpec(tag).setIndicator(indicator).setContent(this);
			}
			mTabHost.addTab(ts); 		
	}
		
	private void addCloseTab(){
		setIndicator("close",R.drawable.tab_close,getResources().getString(R.string.close),null);
	}


	/**
	 * Selecting the close tag ends the activity at once. Every other selection is saved and
	 * commits synchronously, so the choice is written before the call returns.
	 */
	public void onTabChanged(String tabID) {
		if(tabID.equals("close")){
			finish();
		}else{
			SharedPreferences settings = getPreferences(0); 
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putString("LastSelect", tabID); 
		    editor.commit();
		}
	}


	/**
	 * Returns an empty placeholder view for factory-built tabs and also hides this activity's
	 * window.
	 */
	public View createTabContent(String tag) {
		TextView text = new TextView(this);
		this.setVisible(false);
		return text;
	}
}
