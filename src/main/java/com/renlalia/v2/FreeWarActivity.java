/*
 * Offers four options, each setting a gold amount, and on confirmation sends that amount to
 * GameSceneActivity through Orderbroadcast before closing. Each radio button sits in its own
 * RadioGroup, so the shared onClick handler keeps a single selection across all four groups by
 * hand. The OK handler sends the gold value that onClick last stored.
 */
package com.renlalia.v2;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;

import hy.ysg.uc.R;

/**
 * 免战
 */
public class FreeWarActivity extends CustomizeActivity implements OnClickListener {
	private RadioButton rb_1;
	private RadioButton rb_2;
	private RadioButton rb_3;
	private RadioButton rb_4;
	private RadioGroup rg_1;
	private RadioGroup rg_2;
	private RadioGroup rg_3;
	private RadioGroup rg_4;

	private Button btn_ok = null;
	private Button btn_back = null;
	/**
	 * Stays 0 if OK is pressed before any option is clicked.
	 */
	private int gold;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.free_war_layout);
		getWindow().setAttributes(Utils.getWinlayoutParams(this, 0.88, 0.98));
		btn_ok = (Button) findViewById(R.id.btn_go);
		btn_back = (Button) findViewById(R.id.btn_back);
		setEvent();
	}

	void setEvent() {
		rb_1 = (RadioButton) findViewById(R.id.rb_1);
		rb_2 = (RadioButton) findViewById(R.id.rb_2);
		rb_3 = (RadioButton) findViewById(R.id.rb_3);
		rb_4 = (RadioButton) findViewById(R.id.rb_4);

		rg_1 = (RadioGroup) findViewById(R.id.rg_1);
		rg_2 = (RadioGroup) findViewById(R.id.rg_2);
		rg_3 = (RadioGroup) findViewById(R.id.rg_3);
		rg_4 = (RadioGroup) findViewById(R.id.rg_4);

		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Command 41 is forwarded first, then command 39 is sent with name outwar, 6 and the
		// chosen gold, after which the dialog closes.
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Orderbroadcast.forwardCommandPush("com.renlalia.v2.GameSceneActivity", 41,
						null);
				Orderbroadcast.sendCommandName("com.renlalia.v2.GameSceneActivity", 39, "outwar", 6, gold);
				finish();
			}
		});
		rb_1.setOnClickListener(this);
		rb_2.setOnClickListener(this);
		rb_3.setOnClickListener(this);
		rb_4.setOnClickListener(this);
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		int what = msg.what;

	}

	/**
	 * Clears all four groups before checking the clicked button, because a group only unchecks its
	 * own members; clicking rb_3 unchecks the others and sets gold to 12.
	 */
	public void onClick(View v) {
		rg_1.clearCheck();
		rg_2.clearCheck();
		rg_3.clearCheck();
		rg_4.clearCheck();
		switch (v.getId()) {
		case R.id.rb_1:
			gold = 3;
			rb_1.setChecked(true);
			break;
		case R.id.rb_2:
			gold = 6;
			rb_2.setChecked(true);
			break;
		case R.id.rb_3:
			gold = 12;
			rb_3.setChecked(true);
			break;
		case R.id.rb_4:
			gold = 20;
			rb_4.setChecked(true);
			break;
		}
	}
}
