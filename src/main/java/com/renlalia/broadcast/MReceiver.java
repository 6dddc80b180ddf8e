/*
 * Keeps MConsCalculate.netMode up to date, shared between the Wi-Fi branch and the static data
 * listener, and stops an open socket when the active network goes away. A clock change clears the
 * game scene's event handler and requests SERVER_TIME a second later. Screen off and on call
 * MManager.acquire and release.
 */
package com.renlalia.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.renlalia.client.MConsCalculate;
import com.renlalia.socket.MSocket;
import com.renlalia.v2.GameSceneActivity;
import com.renlalia.v2.Utils;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.MManager;

/**
 * Handles time changes, screen on and off, and Wi-Fi state. The first broadcast it receives also
 * registers a single shared data-connection listener.
 */
public class MReceiver extends BroadcastReceiver {

	/**
	 * The cast requires the receiver to be registered through a GameSceneActivity. Any other
	 * Context type throws ClassCastException before the null check runs.
	 */
	private GameSceneActivity gs;

	private final int GETNEWTIME = 11;

	/**
	 * Because it is static, one listener is shared by all MReceiver instances and stays registered
	 * for the life of the process.
	 */
	private static PhoneStateListener sDataListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_TIME_CHANGED)) {
			Utils.debug("timeChange", "time change ...." + context);
			gs = (GameSceneActivity) context;
			if (gs == null)
				return;
			gs.mEventHandler.clear();
			try {
				// Blocks the thread running onReceive for one second. An interrupt is ignored, and
				// the time request is still sent.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			eventHandler.sendEmptyMessage(GETNEWTIME);
		}// 锁屏
		if (action.equals(Intent.ACTION_SCREEN_OFF)) {
			MManager.acquire();
		}
		// 解屏
		if (action.equals(Intent.ACTION_SCREEN_ON)) {
			MManager.release();
		}

		// 3G切换到wifi
		if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			int wifiState = intent.getExtras().getInt(WifiManager.EXTRA_WIFI_STATE);
			Utils.debug("wifi", "--" + wifiState);
			// The old mode is checked before it is updated. For example, with mode "wifi" and
			// state DISABLING, an open socket is stopped, and the mode stays "wifi" until the data
			// listener sets "3g".
			if (MConsCalculate.netMode.equals("wifi")) {
				if (wifiState != WifiManager.WIFI_STATE_ENABLED) {

					MSocket socket = MGameApplication.Instance().getClient()
							.getSocket();
					if (!socket.isClientClosed()) {
						MGameApplication.Instance().getClient().getSocket()
								.stop();
					}
				}
			}
			if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
				MConsCalculate.netMode = "wifi";
			}
		}

		// 状态监听
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// One shared listener is registered on the first onReceive and kept from then on.
		if (sDataListener == null) {
		sDataListener = new PhoneStateListener() {
			// 网络断开时
			@Override
			public void onDataConnectionStateChanged(int state) {
				// On DATA_DISCONNECTED the socket is stopped only when the mode is "3g".
				// DATA_CONNECTED sets the mode to "3g", and other states change nothing.
				switch (state) {
				case TelephonyManager.DATA_DISCONNECTED:
					if (MConsCalculate.netMode.equals("3g")) {

						MSocket socket = MGameApplication.Instance()
								.getClient().getSocket();
						if (!socket.isClientClosed()) {
							MGameApplication.Instance().getClient().getSocket()
									.stop();
						}
					}
					break;
				case TelephonyManager.DATA_CONNECTED:
					MConsCalculate.netMode = "3g";
					break;
				}
			}

		};
		mTelephonyMgr.listen(sDataListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		}

	}

	/**
	 * Created without a Looper, so GETNEWTIME is handled on the thread that built the receiver,
	 * after onReceive returns.
	 */
	Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GETNEWTIME:
				Orderbroadcast.sendCommand(CommandConstant.SERVER_TIME);
				break;
			}

		}

	};
}
