/*
 * Holds one world chat line as a plain bean: id, sender id, type, text, sender name and receipt
 * time. getLayoutID compares the sender id with the logged-in user's id to pick the chat row
 * layout.
 */
package com.renlalia.client;

import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.util.Date;

/**
 * A world chat line (wmsg, getwmsgs, sendwmsg): type 1 system, 2 player.
 */
public class WorldMessage {
	private Integer ID;
	private Integer userID;
	private Integer type;
	private String content;
	private String username;
	private Date received;

	public Integer getID() {
		return ID;
	}

	public void setID(Integer ID) {
		this.ID = ID;
	}

	public Integer getUserID() {
		return userID;
	}

	public void setUserID(Integer userID) {
		this.userID = userID;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Date getReceived() {
		return received;
	}

	public void setReceived(Date received) {
		this.received = received;
	}

	/** Row layout, chosen by the sender as AllyChat does. */
	public int getLayoutID() {
		// Lines whose sender id matches the current user's id get the left-hand ally chat row, and
		// every other line gets the right-hand one.
		return userID == MGameApplication.Instance().getUser_2().getUserID() ? R.layout.ally_chat_left_row
				: R.layout.ally_chat_right_row;
	}
}
