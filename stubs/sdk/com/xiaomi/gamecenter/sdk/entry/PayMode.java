package com.xiaomi.gamecenter.sdk.entry;

/** Stand-in for the Xiaomi SDK's pay mode. */
public enum PayMode {
	custom
}
