package com.xiaomi.gamecenter.sdk;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

/** Stand-in for the Xiaomi game-centre SDK, which is not here: Init does nothing; nobody is signed in. */
public class MiCommplatform {
	public static void Init(Context context, MiAppInfo info) {
	}
}
