/*
 * Base activity that registers itself with the shared Client as a command listener and turns each
 * received command into a Message on its handler. The handler deals with the common error,
 * dialog-close and timeout codes and passes every other code to dispactch, which subclasses
 * override. Registration happens in onCreate and is undone in onDestroy, and isResume is true only
 * between onResume and onPause. Shared game objects are fetched from the MGameApplication
 * singleton on every call.
 */
package com.renlalia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Client;
import com.renlalia.client.GameResource;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.MConstant;
import com.renlalia.client.PlatformInfo;
import com.renlalia.client.User;
import com.renlalia.client.WorldMapTile;
import com.renlalia.socket.event.CommandEvent;
import com.renlalia.socket.listener.CommandListener;
import com.renlalia.v2.Utils;
import com.renlalia.v2.application.CrashHandler;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

public abstract class CustomizeActivity extends Activity implements
		CommandListener {
	public String TAG;
	public ProgressDialog progress;
	/**
	 * Created together with the activity, so it uses that thread's looper, and handleMessage runs
	 * there whichever thread delivered the command.
	 */
	public Handler handler = new Handler() {
		Bundle data;
		String[] strs;

		@Override
		public void handleMessage(Message msg) {
			data = msg.getData();
			if (data != null) {
				// strs is overwritten on every message and becomes null when the Bundle has no
				// "Command" array.
				strs = data.getStringArray("Command");
			}
			if (msg.what == MConstant.COMMOND_CODE_ERR_ERROR) {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				// An error with no command array dismisses the dialog but shows no toast.
				// Otherwise only the first element chooses the text.
				if (strs != null && strs.length > 0) {
					if (strs[0].equals("-63")) {
						Utils.getToastShort(CustomizeActivity.this,
								R.string.str_48).show();
					} else if (strs[0].equals("-64")) {
						Utils.getToastShort(CustomizeActivity.this,
								R.string.str_49).show();
					} else {
						Utils.getToastLong(CustomizeActivity.this,
								R.string.new_20).show();
					}
				}
			} else if (msg.what == MConstant.COMMOND_CODE_CLOSE_DIA) {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
			} else if (msg.what == MConstant.COMMOND_CODE_CLOSE_TIMEOUT) {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				// Timeout messages need a non-empty "Command" array, because strs[0] is read
				// without a check; values other than "1" and "2" show nothing.
				if (strs[0].equals("1"))
					Utils.getToastLong(CustomizeActivity.this,
							R.string.new_27).show();
				else if (strs[0].equals("2"))
					Utils.getToastLong(CustomizeActivity.this,
							R.string.msg_138).show();
			} else {
				dispactch(msg, strs);
			}
		}
	};

	public User getUser_2() {
		return MGameApplication.Instance().getUser_2();
	}

	public Client getClient() {
		return MGameApplication.Instance().getClient();
	}

	public WorldMapTile getWorldMapTile() {
		return MGameApplication.Instance().getWorldMapTile();
	}

	public GameResource getGameResource() {
		return MGameApplication.Instance().getGameResource();
	}

	/*
	 * 获取支付类型
	 */
	public int getPayCode() {
		// Throws NumberFormatException when "pay_code" is absent or is not an integer.
		return Integer.parseInt(MConsCalculate.propertiesMap.get("pay_code"));
	}

	public PlatformInfo getPfInfo() {
		return MGameApplication.Instance().getPfInfo();
	}

	/**
	 * Hook for subclasses. It receives every code the handler does not handle itself, along with
	 * the command array or null.
	 */
	public void dispactch(Message msg, String[] strs) {
	}

	@Override
	public void recivedCommand(CommandEvent event) {
		Object[] objs = event.getCmd();
		// objs[1] holds the message code and is parsed through String.valueOf, so either an
		// Integer or a numeric String works. objs[0] is an optional target class name and objs[2]
		// an optional Bundle.
		int messageid = Integer.parseInt(String.valueOf(objs[1]));
		Message msg = new Message();
		msg.what = messageid;
		if (objs[2] != null) {
			msg.setData((Bundle) objs[2]);
		}
		if (objs[0] != null) {
			clientCommand(objs[0], msg);
		} else {
			clientCommand(msg);
		}
	}

	public void serverCommand(String cmdName, String[] params) {
	}

	public void clientCommand(Object className, Message msg) {
		// Compares against the runtime class name, so a command addressed to this base class's
		// name reaches no subclass.
		if (String.valueOf(className).equals(this.getClass().getName())) {
			handler.sendMessage(msg);
		}
	}

	public void clientCommand(Message msg) {
		handler.sendMessage(msg);
	}

	private boolean isResume = false;

	public boolean isResume() {
		return isResume;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResume = true;
		Utils.debug(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResume = false;
		Utils.debug(this.getClass().getName(), "onPause");
	}

	/**
	 * Read once in onCreate to choose between addCommandListener2 and addCommandListener, so a
	 * subclass must set it before calling super.onCreate.
	 */
	public boolean isMuliti = false;

	@Override
	public void onDestroy() {
		Utils.debug(this.getClass().getName(), "onDestroy");
		// Removed before super.onDestroy so the client stops delivering commands to a destroyed
		// activity.
		if (getClient() != null) {
			getClient().removeCommandListener(this);
		}
		super.onDestroy();
		isResume = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String userLanguage = PreferenceManager.getDefaultSharedPreferences(
				this).getString("pref_default_language_key", "err");
		// "err" is the default when no language preference is stored; in that case the current
		// language is left unchanged.
		if (!userLanguage.equals("err")) {
			MGameApplication.Instance().setLanguage(
					MConsCalculate.getLangaugeKey(userLanguage));
		}
		TAG = this.getClass().getName();
		// progress exists only after onCreate, which is why the handler checks it for null.
		progress = new ProgressDialog(this);
		progress.setCanceledOnTouchOutside(false);

		Utils.debug(TAG, "onStart");
		Client c = getClient();
		if (c != null) {
			if (isMuliti) {
				c.addCommandListener2(this);
			} else {
				c.addCommandListener(this);
			}
		}
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.setContext(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void finish() {
		Orderbroadcast.markExpired(this.getClass().getName());
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// While the current game scene activity has a non-null pg, back shows that activity's exit
		// dialog instead of closing this one.
		if (MGameApplication.Instance().getCurrentGameSceneActivity() != null
				&& MGameApplication.Instance().getCurrentGameSceneActivity().pg != null) {
			MGameApplication.Instance().getCurrentGameSceneActivity()
					.showExitDialog(this);
		} else {
			super.onBackPressed();
		}
	}
}
