/*
 * Hosts a single tab that opens BarracksMedicalActivity, beside a close button. The last selected
 * tab tag is saved in the activity's preferences and restored on the next start.
 */
package com.renlalia.v2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TextView;

import com.renlalia.activity.CustomizeTabActivity;

import hy.ysg.uc.R;

public class MedicalTabActivity extends CustomizeTabActivity implements
		OnTabChangeListener, TabContentFactory {

	private TabHost mTabHost;
	OnClickListener mCloseListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost_close);

		TabHost tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);
		// Bottom padding is trimmed by 2 pixels relative to the layout's value.
		tabHost.setPadding(tabHost.getPaddingLeft(), tabHost.getPaddingTop(), tabHost.getPaddingRight(), tabHost.getPaddingBottom() - 2);
		mTabHost = tabHost;
		
		Utils.setIndicator(mTabHost, "medical_tab", R.drawable.medical_troops, getResources().getString(R.string.t_34), new Intent(MedicalTabActivity.this,BarracksMedicalActivity.class));
	    
		Button btn_close=(Button)findViewById(R.id.tabhost_btn_close);
	    btn_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();	
            }
        });
	    SharedPreferences preference = getPreferences(0);
	    // The empty default applies on first run, before any tab tag has been saved.
	    String tabId = preference.getString("LastSelect", "");
	    mTabHost.setCurrentTabByTag(tabId);
	}

	@Override
	public void onTabChanged(String tabId) {
		// A tab tagged "close" closes the activity instead of being remembered.
		if (tabId.equals("close")) {
			finish();
		} else {
			Editor localEditor = getPreferences(0).edit();
		    localEditor.putString("LastSelect", tabId);
		    localEditor.commit();
		}
	}
	@Override
	public View createTabContent(String tag) {
		TextView tv=new TextView(this);
		return tv;
	}
}
