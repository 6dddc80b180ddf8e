/*
 * Reconnects the game socket and logs the stored user back in while a progress dialog blocks the
 * screen. The constructor registers this object as a command listener and starts LoginAsyncTask,
 * which stops and reconnects the socket on a worker thread. Incoming events go through
 * recivedCommand into eventHandler, and each handler case sends the next request: reply 2400
 * stores the mask key and asks for GET_KEY, the key reply sends LOGIN, the login reply sends
 * COMBATQUEUE, and later steps send GET_CITY_TROOPS and GET_RESOURCE. The GET_RESOURCE request is
 * tagged 2, whose case dismisses the dialog and unregisters the listener. If the socket stays
 * closed, an alert offers only exiting the app.
 */
package com.renlalia.broadcast;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renlalia.client.Client;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.MGameSecurity;
import com.renlalia.client.User;
import com.renlalia.socket.event.CommandEvent;
import com.renlalia.socket.listener.CommandListener;
import com.renlalia.v2.Utils;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

public class LoginAction3 implements CommandListener {

	/**
	 * These are the handler case ids. Each request is sent with one of them, and recivedCommand
	 * turns the id found in an incoming event into Message.what.
	 */
	private final int LOGIN = 1;

	/**
	 * Also reached by the literal 2 that the GET_RESOURCE case sends with its request.
	 */
	private final int LOGIN_COMPLETED = 2;

	private final int GETTROOPS = 5;

	private final int GET_RESOURCE = 9;

	private final int DISCONNECT = 12;

	private final int GETKEY = 13;

	/**
	 * Empty until the GETKEY case fills it from the first field of that reply.
	 */
	private String serverKey = "";

	private Looper looper;

	private Context context;

	private ProgressDialog progress;

	private User user;

	public LoginAction3(Context context, Looper looper) {
		this.user = MGameApplication.Instance().getUser_2();
		Utils.debug("LoginAction", "重新连接服务器");
		this.context = context;
		this.looper = looper;
		progress = new ProgressDialog(context);
		progress.setCanceledOnTouchOutside(false);
		// The listener is registered before the task starts, so replies arriving after the
		// reconnect already reach this object.
		MGameApplication.Instance().getClient().addCommandListener(this);
		// execute runs doInBackground on a worker thread. The empty string argument is never read.
		LoginAsyncTask loginTask = new LoginAsyncTask();
		loginTask.execute("");
	}

	@Override
	public void recivedCommand(CommandEvent event) {
		// objs[0] names the target class or is null for any listener, objs[1] is the message id as
		// text, and objs[2] is an optional Bundle. A non-numeric id makes parseInt throw
		// NumberFormatException.
		Object objs[] = event.getCmd();
		int messageid = Integer.parseInt(String.valueOf(objs[1]));
		Message msg = new Message();
		msg.what = messageid;
		if (objs[2] != null)
			msg.setData((Bundle) objs[2]);

		// Events addressed to another class are dropped. Events with a null target are handled as
		// well.
		if (objs[0] != null) {
			if (String.valueOf(objs[0]).equals(getClass().getName()))
				eventHandler.sendMessage(msg);
		} else
			eventHandler.sendMessage(msg);
	}

	/**
	 * The Handler is built with no Looper, so messages run on the thread that creates
	 * LoginAction3, and that thread must have a Looper.
	 */
	Handler eventHandler = new Handler() {
		// Kept between messages, so a message without a Bundle still sees the fields of the
		// previous one.
		private String strs[];

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle != null) {
				strs = bundle.getStringArray("Command");
			}
			switch (msg.what) {
			case GETKEY: {
				serverKey = strs[0];
				Utils.debug("serverKey:" + serverKey);
				// The check code is computed from the server key and the username, then lowercased
				// before it goes out with LOGIN.
				String myKey = MGameSecurity.getCheckCodeFromJNI(serverKey,
						user.getUsername());
				Orderbroadcast.sendCommandName(
						LoginAction3.this.getClass().getName(), LOGIN,
						CommandConstant.LOGIN, user.getUsername(),
						user.getPwd(), myKey.toLowerCase());
				break;
			}
			case GET_RESOURCE: // 登录完取得资源之后
				Utils.debug("----GET_RESOURCE----", "-----------");
				Orderbroadcast.sendCommandName(
						LoginAction3.this.getClass().getName(), 2,
						CommandConstant.GET_RESOURCE, user.getCurrentCity());
				break;

			case LOGIN:
				// Login counts as successful when the first field is "ok" in any case, or when the
				// second is "re-authentication". strs[1] is read only if the first field is not
				// ok.
				boolean success = false;
				if (strs[0].equalsIgnoreCase(CommandConstant.RETURN_OK)) {
					success = true;
				} else if (strs[1].equalsIgnoreCase("re-authentication")) {
					success = true;
				}
				MGameApplication.Instance().getUser_2().svrLogin(success);
				progress.setMessage(context.getString(R.string.new_16));
				// The chain continues with COMBATQUEUE whether success is true or false.
				Orderbroadcast.sendCommandName(
						LoginAction3.this.getClass().getName(), GETTROOPS,
						CommandConstant.COMBATQUEUE);
				break;

			case LOGIN_COMPLETED: // 连接完成
				progress.dismiss();
				// Unregistering ends the chain, and later events no longer reach this instance.
				MGameApplication.Instance().getClient()
						.removeCommandListener(LoginAction3.this);
				break;

			case GETTROOPS:
				Orderbroadcast.sendCommandName(
						LoginAction3.this.getClass().getName(), GET_RESOURCE,
						CommandConstant.GET_CITY_TROOPS);
				break;

			case 2400: // mask key from the server, then request the login key
				MGameSecurity.SetMaskKey(strs[0]);
				Orderbroadcast.sendCommandName(
						LoginAction3.this.getClass().getName(), GETKEY,
						CommandConstant.GET_KEY);
				break;

			}
		}
	};

	class LoginAsyncTask extends AsyncTask<String, Integer, String> {

		private boolean isConnect = false;

		public LoginAsyncTask() {
			super();
			// This runs on the creating thread, so the dialog is showing before the background
			// work begins. Cancelling it exits with code 37.
			progress.setMessage(context.getResources().getString(
					R.string.msg_137));
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					Utils.exitApp(37);
				}

			});
			progress.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Client myclient = MGameApplication.Instance().getClient();
			// Drops the current connection and reconnects on the worker thread. Success is judged
			// afterwards with isClientClosed.
			myclient.getSocket().stop();
			myclient.getSocket().reconect();
			Utils.debug("LoginAction2", "连接结束");
			if (!myclient.getSocket().isClientClosed()) {
				isConnect = true;
				MConsCalculate.isOpen = false;
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// On failure the progress dialog closes and the alert's button exits with 31, while
			// cancelling it exits with 36. On success nothing happens here, and the reply chain
			// drives the rest.
			if (!isConnect) {
				progress.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(context)
						.setTitle(
								context.getResources().getString(
										R.string.loading_55))
						.setMessage(
								context.getResources().getString(
										R.string.loading_56));
				builder.setPositiveButton(
						context.getResources().getString(R.string.msg_95),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Utils.exitApp(31);
							}
						}).create();
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Utils.exitApp(36);
					}
				});
				builder.show();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

}
