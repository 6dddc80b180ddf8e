/*
 * Builds one button per Language value inside the inflated language_dialog list, each set up by
 * the language itself. A tap calls choose, which hands the language to the activity that opened
 * the dialog, picked by its type, and then closes the dialog. For a TranslateActivity, the flag
 * set beforehand through setFrom tells which side of the translation is being chosen.
 */
package com.renlalia.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renlalia.client.Languages.Language;
import com.renlalia.v2.AllyCreateActivity;
import com.renlalia.v2.AllyInputActivity;
import com.renlalia.v2.TranslateActivity;

import hy.ysg.uc.R;

/**
 * A list of language buttons (flag and name); the chosen language goes back to the activity that
 * opened the dialog.
 */
public class LanguageDialog extends AlertDialog {
	private final Activity activity;
	/** TranslateActivity: whether the "from" language is being chosen. */
	private boolean from;

	public LanguageDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		LayoutInflater inflater = LayoutInflater.from(activity);
		View root = inflater.inflate(R.layout.language_dialog, null);
		LinearLayout list = (LinearLayout) root.findViewById(R.id.languages);
		for (final Language language : Language.values()) {
			Button button = (Button) inflater.inflate(R.layout.language_entry, list, false);
			language.configureButton(activity, button);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					choose(language);
				}
			});
			list.addView(button);
		}
		setView(root);
	}

	public void setFrom(boolean from) {
		this.from = from;
	}

	private void choose(Language language) {
		// The checks run in order, and any activity that is neither a TranslateActivity nor an
		// AllyCreateActivity is cast to AllyInputActivity, so only these three activities can
		// receive a choice.
		if (activity instanceof TranslateActivity) {
			((TranslateActivity) activity).setNewLanguage(language, from, false);
		} else if (activity instanceof AllyCreateActivity) {
			((AllyCreateActivity) activity).setNewLanguage(language);
		} else {
			((AllyInputActivity) activity).setNewLanguage(language);
		}
		dismiss();
	}
}
