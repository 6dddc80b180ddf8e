/*
 * Edits the motto, the order text and, when enabled, the country of an alliance passed in the
 * "ally" extra; the name is shown but locked. The country button opens a LanguageDialog, and
 * setNewLanguage applies the chosen language to that button. On OK the edited Ally is cached under
 * "_ally_info" and sent as JSON with the updateally command under code 4254. dispactch handles
 * that code by closing the progress dialog, showing a toast and re-enabling OK.
 */
package com.renlalia.v2;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Ally;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.Languages.Language;
import com.renlalia.utils.CacheMgr;
import com.renlalia.widget.LanguageDialog;

import hy.ysg.uc.R;

public class AllyInputActivity extends CustomizeActivity{

		private EditText ed_ally_name,ed_ally_motto,ed_ally_order;
		private Button btn_ok;
		private Ally ally;
		private Button mFromButton;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.ally_input_layout);
			// Sizes the dialog window through Utils.getWinlayoutParams with the factors 0.88 and
			// 0.98.
			getWindow().setAttributes(Utils.getWinlayoutParams(this,0.88,0.98));
			Bundle ex=getIntent().getExtras();
			ally=(Ally) ex.getSerializable("ally");
			ed_ally_name=(EditText) findViewById(R.id.allay_name_update);
			ed_ally_motto=(EditText) findViewById(R.id.allay_motto);
			ed_ally_order=(EditText) findViewById(R.id.ally_input_oder);
			btn_ok=(Button) findViewById(R.id.ally_btn_ok);
			mFromButton = (Button) findViewById(R.id.from);
			Button btn_cancel=(Button) findViewById(R.id.ally_btn_cancel);
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			init();
		}
		void init(){
			ed_ally_name.setText(ally.getName());
			ed_ally_name.setEnabled(false);
			ed_ally_motto.setText(ally.getDescribe());
			ed_ally_order.setText(ally.getDescribe2());
			
			// Preselects the flag button only when the ally has a non-empty country that
			// findLanguageByShortName resolves.
			if(ally.getCountry()!=null&&!ally.getCountry().equals("")){
				Language lan=Language.findLanguageByShortName(ally.getCountry());
				if(lan!=null)lan.configureButtonWithoutText(this,mFromButton);
			}
			
			btn_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// OK stays disabled until the 4254 reply arrives or validation fails, so a
					// second tap cannot send the update twice.
					btn_ok.setEnabled(false);
					progress.setMessage(getText(R.string.loading_12));
					progress.show();
					ally.setDescribe(ed_ally_motto.getText().toString());
					ally.setDescribe2(ed_ally_order.getText().toString());
					// When this setting holds, a country is required: the Language kept as the
					// button's tag is read back, and without one a toast is shown and the button
					// and dialog state are restored before returning.
					if(Utils.getCfg("ac", "y")){
						Language language=(Language) mFromButton.getTag();
						if(language==null){
							Utils.getToastShort(AllyInputActivity.this, R.string.tt_126).show();
							progress.dismiss();
							btn_ok.setEnabled(true);
							return;
						}
						String countryCode=language.getShortName();
						ally.setCountry(countryCode);
					}
					CacheMgr.addCache("_ally_info", ally);
					Orderbroadcast.sendCommand(4254, "updateally", JsonParseUtil.conventObjectToJson(ally));
				}
			});
			mFromButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new LanguageDialog(AllyInputActivity.this).show();
				}
			});
		}
		/**
		 * Applies a newly chosen language to the flag button, whose tag the OK handler later reads
		 * back as a Language.
		 */
		public void setNewLanguage(Language newLanguage)
		{
			newLanguage.configureButtonWithoutText(this,mFromButton);
		}
		@Override
		public void dispactch(Message msg, String... ret) {
			switch (msg.what) {
			case 4254:
				progress.dismiss();
				Utils.getToastLong(this, R.string.new_17).show();
				btn_ok.setEnabled(true);
				break;
			default:
				break;
			}
		}
}
