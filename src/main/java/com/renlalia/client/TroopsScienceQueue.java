/*
 * Mutable record of one research queue entry: troop, city, level, kind of research, due time and
 * completion flag. Each field is null until its setter runs.
 */
package com.renlalia.client;

import java.util.Date;

/**
 * A research queue entry (usertroopssciencequeue). scienceType 2 attack, 3 defence, else research.
 */
public class TroopsScienceQueue {
	private Integer ID;
	private Integer cityID;
	private Integer troopID;
	private Integer level;
	/**
	 * Compare this against 2 or 3 with equals or after unboxing; == on two Integer objects
	 * compares identity.
	 */
	private Integer scienceType;
	/**
	 * setDueTime keeps the caller's Date object, so later changes to that object show through
	 * getDueTime.
	 */
	private Date dueTime;
	/**
	 * A null completed throws NullPointerException if unboxed in a condition.
	 */
	private Boolean completed;

	public Integer getID() {
		return ID;
	}

	public void setID(Integer ID) {
		this.ID = ID;
	}

	public Integer getCityID() {
		return cityID;
	}

	public void setCityID(Integer cityID) {
		this.cityID = cityID;
	}

	public Integer getTroopID() {
		return troopID;
	}

	public void setTroopID(Integer troopID) {
		this.troopID = troopID;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Integer getScienceType() {
		return scienceType;
	}

	public void setScienceType(Integer scienceType) {
		this.scienceType = scienceType;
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
