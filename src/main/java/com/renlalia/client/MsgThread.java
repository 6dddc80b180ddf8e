/*
 * Mutable record of one mail thread with nine boxed fields. Each field starts as null, so a value
 * never set reads back as null rather than as zero or false.
 */
package com.renlalia.client;

import java.util.Date;

/**
 * A mail thread with one other user.
 */
public class MsgThread {
	private Integer ID;
	private Integer targetUserID;
	private String sendee;
	private String title;
	/**
	 * total and unread are stored independently; nothing here keeps unread at or below total.
	 */
	private Integer total;
	private Integer unread;
	/**
	 * getReaded returns a Boolean that may be null, so a direct test such as if (getReaded())
	 * throws NullPointerException while the field is unset.
	 */
	private Boolean readed;
	private Integer type;
	/**
	 * setReceived stores the given Date reference as it is, so later changes the caller makes to
	 * that object also change this thread's value.
	 */
	private Date received;

	public Integer getID() {
		return ID;
	}

	public void setID(Integer ID) {
		this.ID = ID;
	}

	public Integer getTargetUserID() {
		return targetUserID;
	}

	public void setTargetUserID(Integer targetUserID) {
		this.targetUserID = targetUserID;
	}

	public String getSendee() {
		return sendee;
	}

	public void setSendee(String sendee) {
		this.sendee = sendee;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public Integer getUnread() {
		return unread;
	}

	public void setUnread(Integer unread) {
		this.unread = unread;
	}

	public Boolean getReaded() {
		return readed;
	}

	public void setReaded(Boolean readed) {
		this.readed = readed;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Date getReceived() {
		return received;
	}

	public void setReceived(Date received) {
		this.received = received;
	}
}
