package com.xiaomi.gamecenter.sdk.entry;

/** Stand-in for the Xiaomi SDK's app description: takes what the app sets, for an SDK that is not here. */
public class MiAppInfo {
	public void setAppId(long appId) {
	}

	public void setAppKey(String appKey) {
	}

	public void setAppType(MiGameType appType) {
	}

	public void setPayMode(PayMode payMode) {
	}
}
