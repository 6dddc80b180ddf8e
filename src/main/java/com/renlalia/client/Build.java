/*
 * One building slot of a city: the tile and point it stands on, what is built there, its level and
 * its status.
 */
package com.renlalia.client;

/**
 * One building on a point of a city (citybuildlist); status 1 normal, 2 upgrading.
 */
public class Build {
	private Integer tileID;
	/**
	 * pointID names the slot inside the city given by tileID; buildID names the building type.
	 */
	private Integer pointID;
	private Integer buildID;
	private String buildName;
	private Integer level;
	private Integer status;
	/**
	 * Kept alongside level; both are boxed and stay null until set.
	 */
	private Integer hisMaxLvl;

	public Integer getTileID() {
		return tileID;
	}

	public void setTileID(Integer tileID) {
		this.tileID = tileID;
	}

	public Integer getPointID() {
		return pointID;
	}

	public void setPointID(Integer pointID) {
		this.pointID = pointID;
	}

	public Integer getBuildID() {
		return buildID;
	}

	public void setBuildID(Integer buildID) {
		this.buildID = buildID;
	}

	public String getBuildName() {
		return buildName;
	}

	public void setBuildName(String buildName) {
		this.buildName = buildName;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getHisMaxLvl() {
		return hisMaxLvl;
	}

	public void setHisMaxLvl(Integer hisMaxLvl) {
		this.hisMaxLvl = hisMaxLvl;
	}
}
