/*
 * Base for tab screens that receives commands from the shared game client and hands them to
 * subclasses as Messages on a UI-thread Handler. onCreate applies any saved language and registers
 * this activity as a listener, and onDestroy unregisters it. Each command flows from
 * recivedCommand to clientCommand to handler. There the error, close-dialog and timeout codes
 * dismiss the progress dialog and may show a toast, and all other codes go to dispactch.
 */
package com.renlalia.activity;

import android.app.ProgressDialog;
import android.app.TabActivity;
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
 * 所有Tab都继承此类
 *
 */
public abstract class CustomizeTabActivity extends TabActivity implements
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

	/**
	 * Not created in this class, unlike in the list base class. handler checks it for null, so a
	 * subclass that wants the dialog dismissed must assign it.
	 */
	public ProgressDialog progress;

	public void dispactch(Message msg, String[] strs) {
	}

	@Override
	public void recivedCommand(CommandEvent event) {
		// Element 1 may be any value whose string form is an integer, so 12 and "12" both give
		// what = 12. Element 2, when present, must be a Bundle or the cast throws.
		Object[] objs = event.getCmd();
		int messageid = Integer.parseInt(String.valueOf(objs[1]));
		Message msg = new Message();
		msg.what = messageid;
		if (objs[2] != null)
			msg.setData((Bundle) objs[2]);
		// A null target goes to this activity unconditionally, while a named target goes through
		// the class-name check in clientCommand.
		if (objs[0] != null)
			clientCommand(objs[0], msg);
		else
			clientCommand(msg);
	}

	public void serverCommand(String cmdName, String[] params) {

	}

	/**
	 * Only onCreate reads this flag, so it must be set before super.onCreate for
	 * addCommandListener2 to be used.
	 */
	public boolean isMuliti = false;

	public void clientCommand(Object className, Message msg) {
		if (String.valueOf(className).equals(this.getClass().getName())) {
			handler.sendMessage(msg);
		}
	}

	public void clientCommand(Message msg) {
		handler.sendMessage(msg);
	}

	public Handler handler = new Handler() {
		String[] strs;
		Bundle data;

		public void handleMessage(Message msg) {
			data = msg.getData();
			if (data != null) {
				strs = data.getStringArray("Command");
			}

			// A "Command" array starting with "-63" shows str_48 briefly, and "-64" shows str_49
			// briefly. Any other first element shows new_20 for longer.
			if (msg.what == MConstant.COMMOND_CODE_ERR_ERROR) {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				if (strs[0].equals("-63")) {
					Utils.getToastShort(CustomizeTabActivity.this, R.string.str_48).show();
				} else if (strs[0].equals("-64")) {
					Utils.getToastShort(CustomizeTabActivity.this, R.string.str_49).show();
				} else {
					Utils.getToastLong(CustomizeTabActivity.this, R.string.new_20).show();
				}

			} else if (msg.what == MConstant.COMMOND_CODE_CLOSE_DIA) {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
			} else if (msg.what == MConstant.COMMOND_CODE_CLOSE_TIMEOUT) {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				// Only "1" and "2" show a toast; any other first element just dismisses the
				// dialog. strs[0] must exist here as well.
				if (strs[0].equals("1")) {
					Utils.getToastLong(CustomizeTabActivity.this, R.string.new_27).show();
				} else if (strs[0].equals("2")) {
					Utils.getToastLong(CustomizeTabActivity.this, R.string.msg_138).show();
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
		String nativeDefaultLanguage = defPreferences.getString("pref_default_language_key", "err");
		if (!nativeDefaultLanguage.equals("err")) {
			String languageKey = MConsCalculate.getLangaugeKey(nativeDefaultLanguage);
			MGameApplication.Instance().setLanguage(languageKey) ;
		}
		TAG = getClass().getName();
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
		// Passes this screen's class name to Orderbroadcast before the normal finish. Back presses
		// that reach super.onBackPressed also come through here.
		Orderbroadcast.markExpired(getClass().getName());
		super.finish();
	}

	@Override
	public void onBackPressed() {
		if(MGameApplication.Instance().getCurrentGameSceneActivity()!=null && MGameApplication.Instance().getCurrentGameSceneActivity().pg!=null){
			MGameApplication.Instance().getCurrentGameSceneActivity().showExitDialog(this) ;
	    	return;
		} 
		super.onBackPressed();
	}
	
}
