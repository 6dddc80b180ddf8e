/*
 * Four resource amounts for a tile, plus the time they were checked. The no-argument constructor
 * leaves every field null for later setters. The four-int constructor builds a plain amount set
 * and leaves tileID and lastCheck null.
 */
package com.renlalia.client;

import java.util.Date;

/**
 * Resources of a city (getresource and the replies of the queue commands), also a local cost sum.
 */
public class Resource {
	private Integer tileID;
	private Integer wood;
	private Integer clay;
	private Integer iron;
	private Integer food;
	private Date lastCheck;

	/**
	 * All six fields start null.
	 */
	public Resource() {
	}

	/**
	 * The int arguments are boxed into the Integer fields, so those four are never null here.
	 * getTileID and getLastCheck still return null until their setters run.
	 */
	public Resource(int wood, int clay, int iron, int food) {
		this.wood = wood;
		this.clay = clay;
		this.iron = iron;
		this.food = food;
	}

	public Integer getTileID() {
		return tileID;
	}

	public void setTileID(Integer tileID) {
		this.tileID = tileID;
	}

	public Integer getWood() {
		return wood;
	}

	public void setWood(Integer wood) {
		this.wood = wood;
	}

	public Integer getClay() {
		return clay;
	}

	public void setClay(Integer clay) {
		this.clay = clay;
	}

	public Integer getIron() {
		return iron;
	}

	public void setIron(Integer iron) {
		this.iron = iron;
	}

	public Integer getFood() {
		return food;
	}

	public void setFood(Integer food) {
		this.food = food;
	}

	public Date getLastCheck() {
		return lastCheck;
	}

	public void setLastCheck(Date lastCheck) {
		this.lastCheck = lastCheck;
	}
}
