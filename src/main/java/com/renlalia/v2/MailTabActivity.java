/*
 * Hosts the mail screen as a tab host sized by Utils.getWinlayoutParams with 0.98 and 0.98. One
 * tab runs MailSystemViewActivity for private mail and one runs WorldMsgActivity for world
 * messages, and Utils.setCloseIndicator adds one more. Switching to the tab whose id is close
 * finishes the activity.
 */
package com.renlalia.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.renlalia.activity.CustomizeTabActivity;

import hy.ysg.uc.R;

public class MailTabActivity extends CustomizeTabActivity implements
        TabHost.OnTabChangeListener, TabHost.TabContentFactory {
    View.OnClickListener mCloseListener;

    private TabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tabhost);

        getWindow().setAttributes(Utils.getWinlayoutParams(this, 0.98, 0.98));

        TabHost tabHost = getTabHost();

        tabHost.setOnTabChangedListener(this);
        mTabHost = tabHost;

        Utils.setIndicator(mTabHost, "mail_system_tab", R.drawable.tab_msg_private, getResources().getString(R.string.mail_private),
                new Intent(this, MailSystemViewActivity.class));
        Utils.setIndicator(mTabHost, "msg_system_tab", R.drawable.btn_world1, getResources().getString(R.string.txt_318),
                new Intent(this, WorldMsgActivity.class));
        Utils.setCloseIndicator(mTabHost);
    }

    @Override
    public void onTabChanged(String tabId) {
        if (tabId.equals("close")) {
            finish();
        }

    }

    @Override
    public View createTabContent(String tag) {
        TextView tv = new TextView(this);
        setVisible(false);

        return tv;
    }

    @Override
    public void finish() {
        super.finish();
    }

}
