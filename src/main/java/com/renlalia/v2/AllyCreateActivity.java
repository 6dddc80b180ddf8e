/*
 * One screen serves two forms, chosen by the "createname" intent extra: 0 or missing shows the
 * alliance creation form, and any other value shows a rename form. OK validates the input and
 * sends either "createally" or "reusername", and the replies return through dispactch under
 * CREATEALLY or NEWNAME. When the "ac" config is on, creation also needs a country: LanguageDialog
 * calls setNewLanguage to configure mFromButton, and the submit handler reads a Languages.Language
 * from that button's tag, refusing to send while it is null.
 */
package com.renlalia.v2;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Languages;
import com.renlalia.client.MConstant;
import com.renlalia.client.User;
import com.renlalia.widget.LanguageDialog;

import hy.ysg.uc.R;

public class AllyCreateActivity extends CustomizeActivity {
	private User user;
	private Resources resource;
	private final int CREATEALLY = 1;
	private final int NEWNAME = 2;
	private String name = "";
	private Button mFromButton;
	/**
	 * True when the "ac" config allows it. The country row is then shown and a country code is
	 * sent along with the name.
	 */
	private boolean allowCountry=false;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Requested after super.onCreate but before setContentView, which is still early enough
		// for a window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int flag = getIntent().getIntExtra("createname", 0);

		if (flag == 0) {
			setContentView(R.layout.ally_create_layout);
		} else {
			setContentView(R.layout.input_short_layout);
		}
		user = getUser_2();
		resource = getResources();
		mFromButton = (Button) findViewById(R.id.from);
		final Button btn_ok;
		final TextView title = (TextView) findViewById(R.id.input_short_title);
		final EditText content = (EditText) findViewById(R.id.input_short_txt_content);
		allowCountry = Utils.getCfg("ac", "y");
		if(allowCountry){
			findViewById(R.id.countryRow).setVisibility(View.VISIBLE);
		}
		if (flag == 0) {
			// finish only schedules the close, so the rest of onCreate still runs for a user who
			// already has an alliance.
			if (user.getAllyID() > 0) {
				finish();
			}
			title.setText(getResources().getString(R.string.create_ally));
			content.setHint(resource.getString(R.string.diplomatic_txt_allyname));

			(findViewById(R.id.tileinfo_btn_close)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					finish();
				}
			});

		} else {
			title.setText(getResources().getString(R.string.tex_56));
		}
		btn_ok = (Button) findViewById(R.id.input_short_btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The button is disabled at once against double submits; every validation failure
				// below re-enables it, and so does a refused name (see clientCommand). After a
				// successful send it stays disabled until the screen closes.
				btn_ok.setEnabled(false);
				name = content.getText().toString();
				if (flag == 0) {
					if (!Utils.checPw(name)) {
						Toast.makeText(AllyCreateActivity.this, resource.getString(R.string.loading_08), Toast.LENGTH_SHORT).show();
						btn_ok.setEnabled(true);
					} else {
						if(allowCountry){
							Languages.Language from = (Languages.Language) mFromButton.getTag();
							if(from==null){
								Utils.getToastShort(AllyCreateActivity.this, R.string.tt_126).show();
								btn_ok.setEnabled(true);
							}else{
								String countryCode= from.getShortName();
								Orderbroadcast.sendCommand(AllyCreateActivity.this, CREATEALLY, "createally", new Object[] { name,countryCode });
							}
						}else{
							Orderbroadcast.sendCommand(AllyCreateActivity.this, CREATEALLY, "createally", new Object[] { name });
						}
						
					}

				} else {
					// Rename path: names that are null, empty or only spaces are refused before
					// Utils.checkUserName is consulted.
					if (name == null || name.trim().equals("")) {
						Utils.getToastShort(AllyCreateActivity.this, R.string.loading_98_1).show();
						btn_ok.setEnabled(true);
					} else {
						boolean isCheck = Utils.checkUserName(name);
						if (!isCheck) {
							Utils.getToastShort(AllyCreateActivity.this, R.string.loading_98).show();
							btn_ok.setEnabled(true);
						} else {
							Orderbroadcast.sendCommand(AllyCreateActivity.this, NEWNAME, "reusername", new Object[] { name });
						}

					}

				}
			}
		});
		mFromButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	new LanguageDialog(AllyCreateActivity.this).show();
            }
        });
	}
	/**
	 * Called by LanguageDialog with the chosen language, which configures mFromButton without
	 * text.
	 */
	public void setNewLanguage(Languages.Language language){
		language.configureButtonWithoutText(this, mFromButton);
	}
	/**
	 * A refused name (err -64/-63) comes back as 1970, which the base handler only toasts; the OK
	 * button is enabled again so that another name can be tried.
	 */
	@Override
	public void clientCommand(Object className, Message msg) {
		super.clientCommand(className, msg);
		// Reacts only to errors tagged with this activity's class name, so errors for other
		// screens leave the button alone. The enable is queued on the activity handler through
		// post.
		if (msg.what == MConstant.COMMOND_CODE_ERR_ERROR && String.valueOf(className).equals(getClass().getName()))
			handler.post(new Runnable() {
				public void run() {
					findViewById(R.id.input_short_btn_ok).setEnabled(true);
				}
			});
	}
	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		case CREATEALLY:
			// Any CREATEALLY reply is treated as success and closes the screen. Orderbroadcast
			// has stored the new ally id; a refused name ("err") never comes here.
			user.setAllyName(name);
			Toast.makeText(this, resource.getString(R.string.loading_09), Toast.LENGTH_LONG).show();
			finish();
			break;
		case NEWNAME:
			// "ok" stores the new name in default shared preferences under
			// "pref_default_user_key", "-60" shows a toast, and any other reply does nothing. In
			// every case the screen stays open and OK stays disabled.
			if (strs[0].equals("ok")) {
				PreferenceManager.getDefaultSharedPreferences(AllyCreateActivity.this).edit()
						.putString("pref_default_user_key", name).commit();
			} else if (strs[0].equals("-60")) {
				Utils.getToastShort(AllyCreateActivity.this, R.string.loading_102).show();
			}

			break;
		}
	}
}
