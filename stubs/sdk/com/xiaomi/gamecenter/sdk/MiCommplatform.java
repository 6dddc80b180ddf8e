package com.xiaomi.gamecenter.sdk;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

/** Stand-in for the Xiaomi game-centre SDK, which is not here: Init only keeps the app info; nobody is signed in. */
public class MiCommplatform {
	private static MiAppInfo appInfo;

	public static void Init(Context context, MiAppInfo info) {
		appInfo = info;
	}
}
