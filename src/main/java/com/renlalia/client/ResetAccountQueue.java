package com.renlalia.client;

import java.util.Date;

/**
 * A pending account delete (type 1) or reset (2, 6) and when it falls due (resetaccinfo).
 */
public class ResetAccountQueue {
	private Integer type;
	private Date dueTime;
	/**
	 * completed and dueTime are null until set. Unboxing completed before then throws
	 * NullPointerException.
	 */
	private Boolean completed;

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Date getDueTime() {
		return dueTime;
	}

	public void setDueTime(Date dueTime) {
		this.dueTime = dueTime;
	}

	public Boolean getCompleted() {
		return completed;
	}

	public void setCompleted(Boolean completed) {
		this.completed = completed;
	}
}
