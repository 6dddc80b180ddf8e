/*
 * Plain holder for platform and channel settings: names and ids, the host Activity, class and
 * action names, URLs and several flags. It has no logic; booleans start false, ints 0 and strings
 * null, except pfUser, which starts as PFUSER_NONE.
 */
package com.renlalia.client;

import android.app.Activity;

public class PlatformInfo {
	/**
	 * The three values given to pfUser.
	 */
	public static final String PFUSER_NONE = "none";
	public static final String PFUSER_MIAN = "mian";
	public static final String PFUSER_PAY = "pay";

	private String pfName;
	private int pfId;
	/**
	 * Keeps a strong reference, so the Activity stays reachable for as long as this object does.
	 */
	private Activity activity;
	private int channel;
	private String className;
	private String actionName;
	/**
	 * Read through isNeedReturn(), with the setter named setNeedReturn.
	 */
	private boolean isNeedReturn;
	
	private boolean isOwn;
	
	/**
	 * Starts as "none" until setPfUser is called.
	 */
	private String pfUser = PFUSER_NONE;
	
	/**
	 * False until set.
	 */
	private boolean isLogin;
	private boolean isSaveActive;

	private boolean isUpdate;
	private boolean isShowUpdateDialog ;
	
	/**
	 * Null until set; callers should check before using them.
	 */
	private String downURL;
	private String versionCheckURL;
	private String forumUrl;
	private String listUrl;
	
	/**
	 * Also false until set.
	 */
	private boolean isPfHide;
	private boolean isLogout;
	
	public boolean isNeedReturn() {
		return isNeedReturn;
	}

	public void setNeedReturn(boolean isNeedReturn) {
		this.isNeedReturn = isNeedReturn;
	}
	
	public boolean isOwn() {
		return isOwn;
	}

	public void setOwn(boolean isOwn) {
		this.isOwn = isOwn;
	}
	
	

	public boolean isPfHide() {
		return isPfHide;
	}

	public void setPfHide(boolean isPfHide) {
		this.isPfHide = isPfHide;
	}
	
	

	public boolean isLogout() {
		return isLogout;
	}

	public void setLogout(boolean isLogout) {
		this.isLogout = isLogout;
	}	

	public boolean isSaveActive() {
		return isSaveActive;
	}

	public void setSaveActive(boolean isSaveActive) {
		this.isSaveActive = isSaveActive;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public int getPfId() {
		return pfId;
	}

	public void setPfId(int pfId) {
		this.pfId = pfId;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getPfName() {
		return pfName;
	}

	public void setPfName(String pfName) {
		this.pfName = pfName;
	}

	public String getDownURL() {
		return downURL;
	}

	public void setDownURL(String downURL) {
		this.downURL = downURL;
	}

	public String getVersionCheckURL() {
		return versionCheckURL;
	}

	public void setVersionCheckURL(String versionCheckURL) {
		this.versionCheckURL = versionCheckURL;
	}

	public String getForumUrl() {
		return forumUrl;
	}

	public void setForumUrl(String forumUrl) {
		this.forumUrl = forumUrl;
	}

	public String getListUrl() {
		return listUrl;
	}

	public void setListUrl(String listUrl) {
		this.listUrl = listUrl;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public boolean isShowUpdateDialog() {
		return isShowUpdateDialog;
	}

	public void setShowUpdateDialog(boolean isShowUpdateDialog) {
		this.isShowUpdateDialog = isShowUpdateDialog;
	}

	public String getPfUser() {
		return pfUser;
	}

	/**
	 * Takes any string; nothing limits it to the three constants.
	 */
	public void setPfUser(String pfUser) {
		this.pfUser = pfUser;
	}
	
}
