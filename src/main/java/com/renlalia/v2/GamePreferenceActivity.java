/*
 * Builds the game settings screen from an XML preference resource and, depending on the platform
 * info and user status held by the application singleton, hides entries that do not apply. A
 * single click listener routes each entry to an action: logout, password change, email change,
 * account reset or cancel-reset, opening the store page, the new-player screen, or the display
 * setting. The password and email dialogs keep themselves open with a reflective handle on the
 * dialog's private showing flag. The instance `field` holds that handle and is shared by whichever
 * dialog was built last. Account changes are not applied locally; they are sent as numbered
 * commands through `Orderbroadcast`.
 */
package com.renlalia.v2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.PlatformInfo;
import com.renlalia.client.TaskItem;
import com.renlalia.client.User;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.lang.reflect.Field;
import java.util.Map;

import syvolin.earth.com.CommonUtils;

/**
 * 游戏设置界面
 * 
 */
public class GamePreferenceActivity extends PreferenceActivity implements OnPreferenceChangeListener, OnPreferenceClickListener {

	/**
	 * Shared-preference keys; the account section below reads and writes the username and password
	 * under these names in the default shared preferences.
	 */
	public static final String AttackvibrateKey = "pref_attack_vibrate_key";
	public static final String AttackAlarmKey = "pref_attack_playsound_key";

	public static final String EnableSNSKey = "pref_avatar_key";
	public static final String resetAccountKey = "pref_reset_account_key";

	// 系统主要参数相关
	public static final String languageListKey = "pref_default_language_key";

	// 消息提醒相关
	public static final String MsgAlarmKey = "pref_msg_playsound_key";
	public static final String MsgVibrateKey = "pref_msg_vibrate_key";

	// 账号相关
	public static final String passwordKey = "pref_default_pwd_key";
	public static final String newPasswordKey = "pref_new_pwd_key";
	public static final String usernameKey = "pref_default_user_key";
	public static final String pref_default_logout_key = "pref_default_logout";

	public static final String emailKey = "pref_email_modify";

	/**
	 * Read as a boolean (default false) when the display entry is clicked and passed to the
	 * application's display setting.
	 */
	public static final String DPIKEY = "pref_gamedpi_key";
	Preference xiaots;
	Preference logoutPref;
	Preference modifyPref;
	Preference androiMarket;
	Preference emailPref;
	Preference resetAccountPref;

	private User user;
	private PlatformInfo pfInfo;
	
	/**
	 * Reflective handle to the dialog's private `mShowing` flag. Each dialog method reassigns it
	 * before showing, so the button callbacks always act on the dialog built most recently.
	 */
	Field field;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, which
		// `addPreferencesFromResource` does, so this call must stay ahead of it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		user = MGameApplication.Instance().getUser_2();
		pfInfo = MGameApplication.Instance().getPfInfo();

		PreferenceCategory p = (PreferenceCategory) findPreference("pref_group_account");
		logoutPref = (Preference) findPreference("pref_default_logout");
		modifyPref = (Preference) findPreference("pref_pwd_modify");
		androiMarket = (Preference) findPreference("pref_android_market");
		emailPref = (Preference) findPreference("pref_email_modify");
		xiaots = (Preference) findPreference("pref_android_teshi");
		resetAccountPref = (Preference) findPreference(resetAccountKey);
		
		// Store, password and email entries are only kept when the platform reports it is the
		// game's own. Their click listeners are still attached below, which does no harm because
		// removed entries cannot be clicked.
		if (!pfInfo.isOwn()) {
			p.removePreference(androiMarket);
			p.removePreference(modifyPref);
			p.removePreference(emailPref);
		}
		
		if(!pfInfo.isLogout()){
			p.removePreference(logoutPref);
		}
		
		// The reset entry is always removed from the account group, so it never appears in this
		// category; its title is still adjusted below.
		p.removePreference(resetAccountPref);

		modifyPref.setOnPreferenceClickListener(this);
		logoutPref.setOnPreferenceClickListener(this);
		androiMarket.setOnPreferenceClickListener(this);
		resetAccountPref.setOnPreferenceClickListener(this);
		emailPref.setOnPreferenceClickListener(this);
		xiaots.setOnPreferenceClickListener(this);
		// For an account already in the deleting state the entry is relabelled so a click reads as
		// cancelling the deletion.
		if (user.getStatus() == User.STATUS_DELETING) {
			resetAccountPref.setTitle(getResources().getString(R.string.tex_45));
			resetAccountPref.setSummary(getResources().getString(R.string.tex_46));
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Utils.debug("SystemSetting", "preference is changed");
		Utils.debug("Key_SystemSetting", preference.getKey());
		if (preference.getKey().equals(languageListKey)) {
			Utils.debug("SystemSetting", "listLange is changed");
			ListPreference p = (ListPreference) preference;
			String s = p.getValue();
			Utils.debug("SystemSetting", "listLange is changed:" + s);
			Utils.debug("SystemSetting", "newValue is changed:" + newValue);
		}
		return true;
	}

	/**
	 * 注销账号
	 */
	private void showLogoutDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.loading_40)).setMessage(
				getResources().getString(R.string.loading_41));
		// Both branches clear the stored username and password first. Only the platform-logout
		// branch also sends a command naming the platform class and calls `exitApp(13)`.
		b.setPositiveButton(getResources().getString(R.string.server_btnOK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (pfInfo.isLogout()) {
					PreferenceManager.getDefaultSharedPreferences(GamePreferenceActivity.this).edit().putString(usernameKey, "").commit();
					PreferenceManager.getDefaultSharedPreferences(GamePreferenceActivity.this).edit().putString(passwordKey, "").commit();
					CommonUtils.sendCommand(10002, pfInfo.getClassName(), GamePreferenceActivity.this, 10006);
					Utils.exitApp(13);
				} else {
					PreferenceManager.getDefaultSharedPreferences(GamePreferenceActivity.this).edit().putString(usernameKey, "").commit();
					PreferenceManager.getDefaultSharedPreferences(GamePreferenceActivity.this).edit().putString(passwordKey, "").commit();
				}
					// Runs after either branch. In the logout branch it is reached only if
					// `exitApp(13)` returns.
					Utils.exitApp(14);
			}
		}).setNeutralButton(getResources().getString(R.string.server_btnCancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				/* User clicked Cancel */
				dialog.cancel();
			}
		}).create();
		b.show();
	}
	
	/**
	 * 重置账号-取消
	 * 
	 */
	private void showCancelDeleteDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(R.string.tex_45).setMessage(R.string.tex_47);
		final AlertDialog a = b.create();
		// 通过反射机制来改变dialog的状态
		// 禁止dialog的回弹
		try {
			// The lookup goes one level up from the runtime class, where `mShowing` is declared.
			// Any failure is ignored and leaves `field` as it was.
			field = a.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);

		} catch (Exception e) {

		}
		a.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.server_btnOK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					// Sends the reset command with argument "0"; the reset dialog sends "1". Any
					// exception, including from the reflective write, is swallowed, and `finish`
					// is then skipped.
					Orderbroadcast.sendCommand(39, "resetaccount", new Object[]{"0"});
					field.set(a, true);
					finish();
				} catch (Exception e) {

				}

			}
		});
		a.setButton(Dialog.BUTTON_NEUTRAL, getResources().getString(R.string.server_btnCancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					// Restores the showing flag to true so the automatic dismiss after the click
					// really closes the dialog.
					field.set(a, true);
				} catch (Exception e) {

				}

			}
		});
		a.show();
	}
	
	/**
	 * 重置账号-确定
	 * 
	 */
	private void showResetAccountDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.reset_account_layout, null);
		AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.tex_41));
		b.setView(view);
		final AlertDialog a = b.create();
		// 通过反射机制来改变dialog的状态
		// 禁止dialog的回弹
		try {
			field = a.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);

		} catch (Exception e) {

		}
		a.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.tex_42), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String defaultPassword = PreferenceManager.getDefaultSharedPreferences(GamePreferenceActivity.this).getString(passwordKey,
						"");
				// 判定旧密码是否正确
				String oldPwd = ((EditText) view.findViewById(R.id.modify_pwd_pwd)).getText().toString();
				try {
					// Clearing the flag before validating keeps the dialog on screen after the
					// button's automatic dismiss. A wrong password only shows a toast, and the
					// user can retry.
					field.set(a, false);
					if (!oldPwd.equals(defaultPassword)) {

						Utils.getToastShort(GamePreferenceActivity.this, R.string.msg_115).show();
					} else {
						// Reached only when the typed password equals the stored one. The flag is
						// set back to true so the dialog closes, then the activity finishes.
						Orderbroadcast.sendCommand(39, "resetaccount", new Object[]{"1"});
						field.set(a, true);
						finish();
					}
				} catch (Exception e) {

				}
			}
		});
		a.setButton(Dialog.BUTTON_NEUTRAL, getResources().getString(R.string.server_btnCancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					field.set(a, true);
				} catch (Exception e) {

				}

			}
		});
		a.show();
	}

	private void showModifyDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.modify_pwd_payout, null);
		AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.modify_pwd_label_title));
		b.setView(view);
		final AlertDialog a = b.create();
		// 通过反射机制来改变dialog的状态
		// 禁止dialog的回弹
		try {
			field = a.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);

		} catch (Exception e) {

		}
		a.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.modify_pwd_label_title), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String defaultPassword = PreferenceManager.getDefaultSharedPreferences(GamePreferenceActivity.this).getString(passwordKey, "");
				// 判定旧密码是否正确
				String oldPwd = ((EditText) view.findViewById(R.id.modify_pwd_pwd)).getText().toString();
				try {
					// The flag stays false on every failed check, so the dialog remains open for
					// correction. Checks run in order: old password must match the stored one, the
					// new one must be non-empty, and it must equal the confirmation.
					field.set(a, false);
					if (!oldPwd.equals(defaultPassword)) {
						Utils.getToastShort(GamePreferenceActivity.this, R.string.msg_115).show();
					} else {
						String newPwd = ((EditText) view.findViewById(R.id.modify_pwd_newpwd)).getText().toString();
						if (newPwd.toString().length() == 0) {
							Utils.getToastShort(GamePreferenceActivity.this, R.string.loading_99).show();
						} else {
							String newPwd2 = ((EditText) view.findViewById(R.id.modify_pwd_pwd2)).getText().toString();
							if (!newPwd.equals(newPwd2)) {
								Utils.getToastShort(GamePreferenceActivity.this, R.string.msg_116).show();
							} else {
								// The stored password is blanked and the new one written under the
								// new-password key in one commit, before the command goes out. The
								// command carries MD5 hashes of the old and new passwords, never
								// the plain text.
								PreferenceManager.getDefaultSharedPreferences(GamePreferenceActivity.this).edit().putString(passwordKey, "").putString("pref_new_pwd_key", newPwd).commit();
								Orderbroadcast.sendCommand(31, "modifypwd", new Object[]{MConsCalculate.getMD5Str(oldPwd), MConsCalculate.getMD5Str(newPwd)});
								// Only the fully validated path sets the flag back to true, so the
								// dialog closes only after the command is sent.
								field.set(a, true);
							}
						}
					}
				} catch (Exception e) {

				}

			}
		});
		a.setButton(Dialog.BUTTON_NEUTRAL, getResources().getString(R.string.server_btnCancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// 通过反射机制来改变dialog的状态
				// 禁止dialog的回弹
				try {
					// Re-enables closing so Cancel dismisses the dialog even after a failed submit
					// left the flag false.
					field.set(a, true);
				} catch (Exception e) {

				}

			}
		});
		a.show();
	}

	/**
	 * 修改邮箱地址
	 */
	public void showModifyEmailDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.modify_email_layout, null);
		AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.tt_117));
		b.setView(view);

		final AlertDialog a = b.create();
		try {
			field = a.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);

		} catch (Exception e) {

		}
		((TextView) view.findViewById(R.id.modify_email_source)).setVisibility(View.GONE);
		a.setButton(Dialog.BUTTON_POSITIVE, getResources().getString(R.string.tt_117), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					// No local checks are made here. The flag is restored to true right after the
					// command is sent, so the dialog closes on every submit unless an exception
					// interrupts it.
					field.set(a, false);
					String pwd = ((EditText) view.findViewById(R.id.modify_email_pwd)).getText().toString();
					String email = ((EditText) view.findViewById(R.id.modify_email_email)).getText().toString();
					// Sends the MD5 hash of the entered password together with the email exactly
					// as typed.
					Orderbroadcast.sendCommand(51, "modifyemail", new Object[]{MConsCalculate.getMD5Str(pwd), email});
					field.set(a, true);
				} catch (Exception e) {

				}

			}
		});
		a.setButton(Dialog.BUTTON_NEUTRAL, getResources().getString(R.string.server_btnCancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				/* User clicked Cancel */
				try {
					field.set(a, true);
				} catch (Exception e) {

				}
			}
		});
		a.show();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Utils.debug("key is ", preference.getKey());
		if (preference.getKey().equals(languageListKey)) {
			Utils.debug("SystemSetting", "list language is clicked");
		}
		if (preference.getKey().equals(pref_default_logout_key)) {
			Utils.debug("SystemSetting", pref_default_logout_key);
			this.showLogoutDialog();
		}
		if (preference.getKey().equals(resetAccountKey)) {
			// Three cases depend on how the status compares with `STATUS_DELETING`: equal offers
			// cancelling the deletion, lower offers a reset, higher only shows a toast.
			if (user.getStatus() == User.STATUS_DELETING) {
				this.showCancelDeleteDialog();
			} else if (user.getStatus() < User.STATUS_DELETING) {
				this.showResetAccountDialog();
			} else {
				Utils.getToastShort(this, R.string.t_73).show();
			}
		}
		if (preference.getKey().equals(emailKey)) {
			this.showModifyEmailDialog();
		}
		if (preference.getKey().equals(modifyPref.getKey())) {
			Utils.debug("SystemSetting", passwordKey);
			this.showModifyDialog();
		}
		if (preference.getKey().equals(androiMarket.getKey())) {
			try {
				// Opens the store page for this application's package, then reports task 9 (if
				// present) as status 3. Removing it from the map means a second click finds no
				// entry and sends nothing more. Any exception, such as no app handling the store
				// link, is printed and the click still counts as handled.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MGameApplication.Instance().getPackageName())));
				Map<Integer, TaskItem> map = user.getTaskMap();
				if(map!=null){
					TaskItem task = map.get(9);
					if(task!=null){
						Orderbroadcast.sendCommand("updatetaskstatus", task.getTaskID(), Integer.valueOf(3));
						task.setTaskStatus(3);
						map.remove(9);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (preference.getKey().equals(xiaots.getKey())) {
			Intent intent = new Intent();
			intent.setClass(this, NewPlayerActivity.class);
			startActivity(intent);
		}
		if(preference.getKey().equals(DPIKEY)){
			// Reads the value already stored for the entry and passes it on; false is used when
			// nothing is stored.
			boolean isHDPI = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(DPIKEY, false);
			MGameApplication.Instance().setAnyDisplay(isHDPI);
		}
		
		return true;
	}

}
