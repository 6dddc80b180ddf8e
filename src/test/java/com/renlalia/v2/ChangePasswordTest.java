package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.renlalia.client.MConsCalculate;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import hy.ysg.uc.R;

public class ChangePasswordTest extends SocialTest {
	@Test
	public void theSettingsChangeThePassword() throws Exception {
		HelpTabActivity help = open(inTheCity("tester", "test123"), R.id.bottompanel_help, HelpTabActivity.class);
		GamePreferenceActivity prefs = tab(help, "preference", GamePreferenceActivity.class);
		ListView list = prefs.getListView();
		// The entry is found by key, not by position. The `instanceof` test skips adapter items
		// that are not preferences.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Preference && "pref_pwd_modify".equals(((Preference) list.getAdapter().getItem(i)).getKey()))
				list.performItemClick(null, i, i);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.modify_pwd_pwd)).setText("test123");
		((EditText) dialog.findViewById(R.id.modify_pwd_newpwd)).setText("better1");
		((EditText) dialog.findViewById(R.id.modify_pwd_pwd2)).setText("better1");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The asserts wait for the `txt_86` toast, because the reply comes back over the server
		// connection.
		until(prefs, () -> prefs.getString(R.string.txt_86).equals(ShadowToast.getTextOfLatestToast()));
		// Both sides are upper-cased, because the server keeps `_pwd` in upper case (`modifypwd`)
		// while `getMD5Str` may not.
		assertEquals(MConsCalculate.getMD5Str("better1").toUpperCase(), server.state("users").get(0).get("_pwd").asText().toUpperCase());
		assertEquals("better1", PreferenceManager.getDefaultSharedPreferences(prefs).getString("pref_default_pwd_key", null));
	}
}
