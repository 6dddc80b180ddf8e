package com.soco.ppr;

import android.app.Activity;

/** Stand-in for the HTC Play Plus recharge SDK, which is not here: no recharge screen, nothing is paid. */
public class PlayPlusRecharge {
	public static void recharge(Activity activity) {
	}
}
