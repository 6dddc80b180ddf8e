package com.xiaomi.gamecenter.sdk.entry;

/** Stand-in for the Xiaomi SDK's app description: holds what the app sets. */
public class MiAppInfo {
	private long appId;
	private String appKey;
	private MiGameType appType;
	private PayMode payMode;

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAppType(MiGameType appType) {
		this.appType = appType;
	}

	public void setPayMode(PayMode payMode) {
		this.payMode = payMode;
	}
}
