/*
 * Chat message bean filled through its setters; they take Integer, so JsonToSimpleEntity.parseData
 * can match them by exact type. getLayoutID picks the left or the right row layout by comparing
 * the target user with the current user.
 */
package com.renlalia.client;

import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.io.Serializable;
import java.util.Date;

public class MsgInfo implements Serializable {
	
	public final static int Msg_Layout_Left = R.layout.messaging_chat_left_row;
	public final static int Msg_Layout_Right = R.layout.messaging_chat_right_row;

	private static final long serialVersionUID = -839420704549893031L;

	private Integer ID;
	private Integer userID;
	private Integer targetUserID = 0;
	private Integer type;
	private Date received;
	private String content;
	
	
	/**
	 * Fixed when the object is built, from the application's current user, and not refreshed
	 * later.
	 */
	private User user = MGameApplication.Instance().getUser_2();
	
	public void setID(Integer ID) {
		this.ID = ID;
	}

	/**
	 * The int getters unbox their field, so one left null throws NullPointerException; only
	 * targetUserID has a default, 0.
	 */
	public int getID() {
		return ID;
	}

	public void setUserID(Integer userID) {
		this.userID = userID;
	}

	public int getUserID() {
		return userID;
	}

	public void setTargetUserID(Integer targetUserID) {
		this.targetUserID = targetUserID;
	}

	public int getTargetUserID() {
		return targetUserID;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setReceived(Date received) {
		this.received = received;
	}

	public Date getReceived() {
		return received;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
	
	public int getLayoutID() {
		// Gives the left-row layout when the target user differs from the current user's id, and
		// the right-row layout otherwise.
		return targetUserID != user.getUserID()? R.layout.messaging_chat_left_row : R.layout.messaging_chat_right_row;
	}
}
