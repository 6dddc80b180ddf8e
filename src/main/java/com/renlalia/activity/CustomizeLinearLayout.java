/*
 * View counterpart of CustomizeActivity, with the same command routing from recivedCommand through
 * clientCommand to a handler. It shows matching error and timeout toasts through the constructor's
 * context and passes all other codes to dispactch. It keeps no progress dialog, and nothing here
 * adds this view to the Client's listeners, so whoever creates it must register it and later
 * remove it.
 */
package com.renlalia.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renlalia.client.Client;
import com.renlalia.client.GameResource;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.MConstant;
import com.renlalia.client.User;
import com.renlalia.client.WorldMapTile;
import com.renlalia.socket.event.CommandEvent;
import com.renlalia.socket.listener.CommandListener;
import com.renlalia.v2.Utils;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

public class CustomizeLinearLayout extends LinearLayout implements
		CommandListener {
	public String TAG;
	private Context context = null;
	private Activity activity = null;

	/**
	 * Built when the view is constructed, so messages are handled on the constructing thread's
	 * looper.
	 */
	public Handler handler = new Handler() {
		Bundle data;
		String[] strs;

		@Override
		public void handleMessage(Message msg) {
			data = msg.getData();
			if (data != null) {
				strs = data.getStringArray("Command");
			}
			// Unlike the activity, an error only shows a toast, because there is no dialog to
			// dismiss.
			if (msg.what == MConstant.COMMOND_CODE_ERR_ERROR) {
				if (strs != null && strs.length > 0) {
					if (strs[0].equals("-63")) {
						Utils.getToastShort(context, R.string.str_48).show();
					} else if(strs[0].equals("-64")) {
						Utils.getToastShort(context, R.string.str_49).show();
					}else{
						Utils.getToastLong(context, R.string.new_20).show();
					}
				}
			} else if (msg.what == MConstant.COMMOND_CODE_CLOSE_DIA) {
				// nothing to do for this message
			} else if(msg.what == MConstant.COMMOND_CODE_CLOSE_TIMEOUT) {
				// As in the activity, strs[0] is read without a null check, so timeout messages
				// need a non-empty "Command" array.
				if(strs[0].equals("1")) Utils.getToastLong(context, R.string.new_27).show();
				else if(strs[0].equals("2")) Utils.getToastLong(context, R.string.msg_138).show();
			} else {
				dispactch(msg, strs);
			}
		}
	};

	public CustomizeLinearLayout(Context context) {
		super(context);
		// Kept for the toasts shown in handleMessage.
		this.context = context;
	}

	public CustomizeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public User getUser() {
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
		return Integer.parseInt(MConsCalculate.propertiesMap.get("pay_code"));
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Hook for subclasses. It receives every code the handler leaves unhandled.
	 */
	public void dispactch(Message msg, String[] strs) {
	}

	@Override
	public void recivedCommand(CommandEvent event) {
		Object[] objs = event.getCmd();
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
		// Delivered only when the target name equals this view's runtime class name.
		if (String.valueOf(className).equals(this.getClass().getName())) {
			handler.sendMessage(msg);
		}
	}

	public void clientCommand(Message msg) {
		handler.sendMessage(msg);
	}

	public boolean isMuliti = false;
}
