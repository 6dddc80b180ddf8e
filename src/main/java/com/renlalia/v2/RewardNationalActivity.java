/*
 * Shows a reward screen whose claim button sends the "activity" command with arguments 1 and 1,
 * tagged 3. Case 3 reads the reply and passes each outcome to the handler as code 0, 1 or 2, and
 * each of those shows a toast and closes the screen. On success, the current time is stored under
 * "rewardTime" in the default preferences and AirResourceActivity.total is incremented.
 */
package com.renlalia.v2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.MConsCalculate;

import hy.ysg.uc.R;

public class RewardNationalActivity extends CustomizeActivity{
	
	int type;
	/**
	 * Holds obj[2] from a -25 error reply; case 1 parses it as an integer for msg_194, so it must
	 * be set before code 1 is sent.
	 */
	String t="";
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.reward_cn_national_day);
		
		Button btn_close = (Button) findViewById(R.id.reward_close);
		btn_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored claim time is only logged here and does not gate the button.
		long rewardTime = share.getLong("rewardTime", 0);
		Utils.debug("RewardNationalActivity", "rewardTime:-----------------"+rewardTime);
		
		Button btn_reward_b = (Button) findViewById(R.id.reward_b);
		TextView txt_reward_time = (TextView) findViewById(R.id.reward_time);
		txt_reward_time.setVisibility(View.INVISIBLE);
		btn_reward_b.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type = 1;
				Orderbroadcast.sendCommand(RewardNationalActivity.this, 3, "activity", new Object[]{1,1});
			}
		});

	}

	@Override
	public void dispactch(Message msg, String[] obj) {
		switch (msg.what) {
		case 0:
			Utils.getToastLong(RewardNationalActivity.this, R.string.msg_197).show();
			finish();
			break;
		case 1:
			Utils.getToastShort(RewardNationalActivity.this, getString(R.string.msg_194, Integer.parseInt(t))).show();
			finish();
			break;
		case 2:
			Utils.getToastLong(RewardNationalActivity.this, R.string.msg_196).show();
			finish();
			break;
		case 3:
			// Success needs obj[0] to read "ok" after trimming. For "err", obj[1] holds the error
			// code, and codes other than -25 and -26 show nothing and leave the screen open.
			if(obj[0].trim().equals("ok")) {
				SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(this);
				share.edit().putLong("rewardTime", MConsCalculate.getCurrentTime()).commit();
				AirResourceActivity.total++;
				handler.sendEmptyMessage(0);
			} else if(obj[0].equals("err")) {
				if(Integer.parseInt(obj[1])==-25) {
					t = obj[2];
					handler.sendEmptyMessage(1);
				} else if(Integer.parseInt(obj[1])==-26) {
					handler.sendEmptyMessage(2);
				}
					
			}
			break;

		default:
			break;
		}
	}

}
