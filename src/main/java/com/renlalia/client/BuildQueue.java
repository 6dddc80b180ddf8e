/*
 * Represents one queued construction job on a tile: the building and point, whether it is an
 * upgrade, downgrade or repair, the target level, completion and due time.
 */
package com.renlalia.client;

import java.util.Date;

public class BuildQueue {
	/**
	 * Values stored in buildAction.
	 */
	public static final int UPGRADE = 1;
	public static final int DEGRADE = 2;
	public static final int REPAIR = 3;

	private Integer ID;
	private Integer tileID;
	private Integer buildID;
	private Integer pointID;
	private Integer buildAction;
	private Boolean completed;
	private Integer level;
	private Date dueTime;

	public void setID(Integer id) {
		this.ID = id;
	}

	public Integer getID() {
		return this.ID;
	}

	public void setTileID(Integer tileID) {
		this.tileID = tileID;
	}

	public Integer getTileID() {
		return this.tileID;
	}

	public void setBuildID(Integer buildID) {
		this.buildID = buildID;
	}

	public Integer getBuildID() {
		return this.buildID;
	}

	public void setPointID(Integer pointID) {
		this.pointID = pointID;
	}

	public Integer getPointID() {
		return this.pointID;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Integer getLevel() {
		return this.level;
	}

	public void setCompleted(Boolean completed) {
		this.completed = completed;
	}

	public Boolean getCompleted() {
		return this.completed;
	}

	public void setBuildAction(Integer buildAction) {
		this.buildAction = buildAction;
	}

	public Integer getBuildAction() {
		return this.buildAction;
	}

	public void setDueTime(Date dueTime) {
		this.dueTime = dueTime;
	}

	public Date getDueTime() {
		return this.dueTime;
	}

	/**
	 * Seconds left until dueTime, measured against MConsCalculate's current time. The long
	 * division truncates toward zero, so 2.9 s gives 2, and the result turns negative once dueTime
	 * has passed. dueTime must be set first.
	 */
	public Integer getDueSecond() {
		return (int) ((this.dueTime.getTime() - MConsCalculate
				.getCurrentTime()) / 1000);
	}
}
