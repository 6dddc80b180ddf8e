/*
 * Base for list screens that receive commands from the shared game client and turn them into
 * messages on a UI-thread Handler. onCreate applies any saved language, creates the progress
 * dialog and registers with the client, and onDestroy unregisters it. recivedCommand builds a
 * Message, clientCommand posts it to handler, and handler deals with the error, close-dialog and
 * timeout codes itself, passing every other code to dispactch.
 */
package com.renlalia.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Client;
import com.renlalia.client.GameResource;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.MConstant;
import com.renlalia.client.User;
import com.renlalia.client.WorldMapTile;
import com.renlalia.socket.event.CommandEvent;
import com.renlalia.socket.listener.CommandListener;
import com.renlalia.v2.Utils;
import com.renlalia.v2.application.CrashHandler;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

/**
 * 所有ListActivity实现此类
 *
 */
public abstract class CustomizeListActivity extends ListActivity implements
		CommandListener {

	public User getUser_2(){
		return MGameApplication.Instance().getUser_2();
	}

	public Client getClient(){
		return MGameApplication.Instance().getClient();
	}
	
	public WorldMapTile getWorldMapTile(){
		return MGameApplication.Instance().getWorldMapTile();
	}
	
	public GameResource getGameResource(){
		return MGameApplication.Instance().getGameResource();
	}
	
	public String TAG;

	public ProgressDialog progress;

	/**
	 * Subclass hook for each message whose code handler does not deal with itself, called with the
	 * "Command" string array from that message's bundle.
	 */
	public void dispactch(Message msg, String[] strs) {
	}

	@Override
	public void recivedCommand(CommandEvent event) {
		// Index 0 holds a target class name or null, index 1 the message id and index 2 an
		// optional Bundle. String.valueOf means an Integer 7 and a String "7" both give what = 7,
		// while non-numeric text throws NumberFormatException.
		Object[] objs = event.getCmd();
		int messageid = Integer.parseInt(String.valueOf(objs[1]));
		Message msg = new Message();
		msg.what = messageid;
		if (objs[2] != null)
			msg.setData((Bundle) objs[2]);
		if (objs[0] != null)
			clientCommand(objs[0], msg);
		else
			clientCommand(msg);
	}

	public void serverCommand(String cmdName, String[] params) {

	}

	/**
	 * Only onCreate reads this flag, to choose addCommandListener2 over addCommandListener. A
	 * subclass must therefore set it in a field initializer or constructor, before super.onCreate
	 * runs.
	 */
	public boolean isMuliti = false;

	public void clientCommand(Object className, Message msg) {
		// Matches the runtime class name, so only an instance of exactly the named class posts the
		// message.
		if (String.valueOf(className).equals(this.getClass().getName())) {
			handler.sendMessage(msg);
		}
	}

	public void clientCommand(Message msg) {
		handler.sendMessage(msg);
	}

	/**
	 * Built by the no-argument constructor while the activity is constructed, so it uses the main
	 * looper and handleMessage runs on the UI thread whatever thread delivered the command.
	 */
	public Handler handler = new Handler() {
		String[] strs;
		Bundle data;

		public void handleMessage(Message msg) {

			data = msg.getData();
			if (data != null) {
				strs = data.getStringArray("Command");
			}

			// This branch and the timeout branch read strs[0], so messages with those codes must
			// carry a non-empty "Command" array.
			if (msg.what == MConstant.COMMOND_CODE_ERR_ERROR) {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				if (strs[0].equals("-63")) {
					Utils.getToastShort(CustomizeListActivity.this, R.string.str_48).show();
				} else if (strs[0].equals("-64")) {
					Utils.getToastShort(CustomizeListActivity.this, R.string.str_49).show();
				} else {
					Utils.getToastLong(CustomizeListActivity.this, R.string.new_20).show();
				}

			} else if (msg.what == MConstant.COMMOND_CODE_CLOSE_DIA) {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
			} else if (msg.what == MConstant.COMMOND_CODE_CLOSE_TIMEOUT) {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				if (strs[0].equals("1")) {
					Utils.getToastLong(CustomizeListActivity.this, R.string.new_27).show();
				} else if (strs[0].equals("2")) {
					Utils.getToastLong(CustomizeListActivity.this, R.string.msg_138).show();
				}
			} else {
				dispactch(msg, strs);
			}
		};

	};

	@Override
	protected void onResume() {
		super.onResume();
		Utils.debug(TAG, "onResume");
		 
	}

	@Override
	protected void onPause() {
		super.onPause();
		Utils.debug(getClass().getName(), "onPause");
	}

	@Override
	public void onDestroy() {
		Utils.debug(getClass().getName(), "onDestroy");
		if (getClient() != null)
			getClient().removeCommandListener(this);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

			SharedPreferences defPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			// "err" is the default when no language was saved, and in that case the application
			// language is left as it is.
			String nativeDefaultLanguage = defPreferences.getString("pref_default_language_key", "err");
			if (!nativeDefaultLanguage.equals("err")) {
				String languageKey = MConsCalculate.getLangaugeKey(nativeDefaultLanguage);
				MGameApplication.Instance().setLanguage(languageKey) ;
			}
		
		TAG = getClass().getName();

		progress = new ProgressDialog(this);
		progress.setCanceledOnTouchOutside(false);
		Utils.debug(TAG, "onStart");
		Client c = getClient();
		if (c != null)
			if (this.isMuliti) {
				c.addCommandListener2(this);
			} else {
				c.addCommandListener(this);
			}
		// 将当前界面交给崩溃处理器
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.setContext(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void finish() {
		Orderbroadcast.markExpired(getClass().getName());
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		// While a game scene with a non-null pg is current, back shows that scene's exit dialog
		// instead of closing this screen. Otherwise the default back behaviour calls finish, which
		// marks this class expired.
		if(MGameApplication.Instance().getCurrentGameSceneActivity()!=null && MGameApplication.Instance().getCurrentGameSceneActivity().pg!=null){
			MGameApplication.Instance().getCurrentGameSceneActivity().showExitDialog(this) ;
	    	return;
		} 
		super.onBackPressed();
	}
}
