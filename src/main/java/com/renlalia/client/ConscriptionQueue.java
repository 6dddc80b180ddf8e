/*
 * One training order in a city: which troop, how many, how long each unit takes, when the next
 * unit and the whole order finish, and whether it is done.
 */
package com.renlalia.client;

import java.util.Date;

/**
 * A training queue entry (getconscriptionqueue). unitTraining is seconds per unit, -1 for revived troops.
 */
public class ConscriptionQueue {
	private Integer ID;
	private Integer cityID;
	private Integer troopID;
	private Integer total;
	/**
	 * Seconds per unit, so 10 units at 30 seconds take 300 seconds in all; -1 marks revived troops
	 * instead of a time.
	 */
	private Integer unitTraining;
	private Date nextUnit;
	/**
	 * dueTime covers the whole order, nextUnit only the next single unit.
	 */
	private Date dueTime;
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

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public Integer getUnitTraining() {
		return unitTraining;
	}

	public void setUnitTraining(Integer unitTraining) {
		this.unitTraining = unitTraining;
	}

	public Date getNextUnit() {
		return nextUnit;
	}

	public void setNextUnit(Date nextUnit) {
		this.nextUnit = nextUnit;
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
