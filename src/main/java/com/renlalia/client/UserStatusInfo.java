package com.renlalia.client;

import java.util.Date;

/**
 * Free-war or holiday state of the user (userstatusinfo).
 */
public class UserStatusInfo {
	/**
	 * Moment the free-war or holiday state ends; Utils.getTime(Date) turns such a moment into a
	 * countdown from server time.
	 */
	private Date endTime;

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
