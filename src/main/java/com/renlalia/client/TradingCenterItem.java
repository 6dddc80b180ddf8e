/*
 * Mutable record of one trading centre entry with six boxed fields, each null until its setter
 * runs. It holds data only and performs no checks.
 */
package com.renlalia.client;

/**
 * A trading centre the user holds (tc_items).
 */
public class TradingCenterItem {
	/**
	 * The accessors follow this spelling: getTileId and getOwnerId, not getTileID as in Resource
	 * or Medical.
	 */
	private Integer tileId;
	private Integer ownerId;
	private String name;
	private Integer type;
	private Integer lvl;
	private String cityName;

	public Integer getTileId() {
		return tileId;
	}

	public void setTileId(Integer tileId) {
		this.tileId = tileId;
	}

	public Integer getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(Integer ownerId) {
		this.ownerId = ownerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getLvl() {
		return lvl;
	}

	public void setLvl(Integer lvl) {
		this.lvl = lvl;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
