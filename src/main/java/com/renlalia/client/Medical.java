/*
 * Plain holder of one record: five nullable fields, each with a getter and a setter. Nothing here
 * checks the values or relates them to one another.
 */
package com.renlalia.client;

import java.util.Date;

/**
 * Wounded troops of one battle waiting in a city (disabledcamp).
 */
public class Medical {
	/**
	 * Boxed Integer fields stay null until set, so a caller that unboxes one, for example in
	 * arithmetic, throws NullPointerException if it was never filled.
	 */
	private Integer tileID;
	private Integer armsID;
	private Integer amount;
	private Integer battleID;
	/**
	 * The setter keeps the caller's Date object itself, so later changes to that object show
	 * through getAtime.
	 */
	private Date atime;

	public Integer getTileID() {
		return tileID;
	}

	public void setTileID(Integer tileID) {
		this.tileID = tileID;
	}

	public Integer getArmsID() {
		return armsID;
	}

	public void setArmsID(Integer armsID) {
		this.armsID = armsID;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public Integer getBattleID() {
		return battleID;
	}

	public void setBattleID(Integer battleID) {
		this.battleID = battleID;
	}

	public Date getAtime() {
		return atime;
	}

	public void setAtime(Date atime) {
		this.atime = atime;
	}
}
