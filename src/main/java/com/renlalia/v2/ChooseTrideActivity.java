/*
 * Shows a screen where the player picks one of three radio options and returns the choice to the
 * caller as an int extra named "tribe" with value 1, 2 or 3; leaving by any route other than the
 * OK button reports a cancel.
 */
package com.renlalia.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import com.renlalia.activity.CustomizeActivity;

import hy.ysg.uc.R;

public class ChooseTrideActivity extends CustomizeActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tribe_choose);
		// Set before any button is pressed, so the close button or the back key leaves
		// RESULT_CANCELED as the answer.
		setResult(Activity.RESULT_CANCELED);
		bindUI();
	}

	void bindUI() {
		Button btn_close = (Button) findViewById(R.id.tribe_choose_btn_cancel);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btn_ok = (Button) findViewById(R.id.tribe_choose_btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int ntribe = 1;
				// The third option is the fallback: when neither of the first two buttons is
				// checked, 3 is returned, even if no button is checked at all.
				if (((RadioButton) findViewById(R.id.register_rbCountry1))
						.isChecked())
					ntribe = 1;
				else if (((RadioButton) findViewById(R.id.register_rbCountry2))
						.isChecked())
					ntribe = 2;
				else
					ntribe = 3;

				Intent res = new Intent();
				res.putExtra("tribe", ntribe);

				setResult(Activity.RESULT_OK, res);
				finish();
			}
		});
	}
}
