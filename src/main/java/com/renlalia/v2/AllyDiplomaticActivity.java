/*
 * Sends a diplomatic request from the user's alliance to another alliance found by name. The typed
 * name is first sent as a "searchally" query, and the SEARCHDATE reply list is scanned for an
 * exact name match. Only on a match is a DiplomaticApply sent as JSON through
 * "senddiplomaticapply". The SENDREQ reply then dismisses the progress dialog and closes the
 * screen. View wiring is deferred to UPDATEUI, which onCreate posts to the handler.
 */
package com.renlalia.v2;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.AllyRank;
import com.renlalia.client.DiplomaticApply;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.User;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.Date;

public class AllyDiplomaticActivity extends CustomizeActivity {
	private User user;
	private int allyId;
	private EditText actv;
	private Resources resource;
	private final int UPDATEUI = 10;
	private final int SEARCHDATE = 12;
	private final int SENDREQ = 13;
	private int diplomaticType = 1; // 1=联盟 2= 合战 3= 敌对

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ally_diplomatic_layout);

		actv = (EditText) findViewById(R.id.diplomatic_txt_allyname);
		user = getUser_2();
		resource = getResources();
		TextView tv = (TextView) findViewById(R.id.diplomatic_txt_title);
		tv.setText(user.getAllyName());
		allyId = user.getAllyID();
		// updateUI runs from the handler after onCreate returns, not inline.
		handler.sendEmptyMessage(UPDATEUI);

	}

	/** 更新画面 **/
	void updateUI() {

		RadioGroup rg = (RadioGroup) findViewById(R.id.ally_diplomatic_rg);
		final RadioButton rb1 = (RadioButton) findViewById(R.id.diplomatic_radio_union);
		final RadioButton rb2 = (RadioButton) findViewById(R.id.diplomatic_radio_minitance);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Checking rb1 gives 1, rb2 gives 3, and any other button in the group gives 2.
				// With no change the type stays 1.
				if (rb1.getId() == checkedId)
					diplomaticType = 1;
				else if (rb2.getId() == checkedId)
					diplomaticType = 3;
				else
					diplomaticType = 2;

			}
		});

		Button btnOk = (Button) findViewById(R.id.diplomatic_btn_send);
		btnOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only blank input is rejected here; the text itself, spaces included, is sent
				// untrimmed to the search.
				if (actv.getText().toString().trim().length() == 0) {
					Toast.makeText(AllyDiplomaticActivity.this, resource.getString(R.string.loading_08), Toast.LENGTH_SHORT)
							.show();

				} else {
					progress.setMessage(resource.getString(R.string.loading_10));
					progress.show();
					Orderbroadcast.sendCommand(AllyDiplomaticActivity.this, SEARCHDATE, "searchally", new Object[] { (actv.getText()
							.toString()) });

				}
			}
		});

		Button btnClose = (Button) findViewById(R.id.diplomatic_btn_cancel);
		btnClose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

	}

	@SuppressWarnings("unchecked")
	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		case UPDATEUI:
			updateUI();
			break;
		case SEARCHDATE:
			ArrayList<AllyRank> ally = (ArrayList<AllyRank>) JsonParseUtil.parse(strs[0], AllyRank.class);
			DiplomaticApply pact = new DiplomaticApply();
			pact.setFromAID(allyId);
			pact.setPactType(diplomaticType);
			pact.setStatus(1);
			pact.setDateAdded(new Date(MConsCalculate.getCurrentTime()));
			pact.setUserID(user.getUserID());
			// The target is identified only by ID, and the name field is left empty.
			pact.setToAName("");
			int allianceId = -1;
			// Uses an exact, case-sensitive comparison with the box's current text, and the first
			// matching alliance wins.
			for (AllyRank allyRank : ally) {
				if (allyRank.getAllianceName().equals(actv.getText().toString())) {
					allianceId = allyRank.getAllianceID();
					break;
				}
			}
			if(allianceId!=-1){
				pact.setToAID(allianceId);
				Orderbroadcast.sendCommand(this, SENDREQ, "senddiplomaticapply", new Object[] { JsonParseUtil.conventObjectToJson(pact) });
			}else{
				// When no alliance matches, the progress dialog closes and a toast shows, and the
				// screen stays open for another try.
				progress.cancel();
				Toast.makeText(AllyDiplomaticActivity.this, resource.getString(R.string.loading_11), Toast.LENGTH_SHORT).show();
			}
			break;
		case SENDREQ:
			// Any SENDREQ reply counts as done; its content is not read.
			progress.dismiss();
			finish();
			break;
		}

	}
}
