/*
 * Holds the end dates of the user's bonuses, one Date per bonus, filled through the setters. Each
 * isPlus method reports one bonus as running by comparing its end date with the current time from
 * MConsCalculate; lastPlus has getter and setter only and no such test.
 */
package com.renlalia.client;

import java.util.Date;

/**
 * The bonus times of the user (getaddition): each bonus runs until its lastPlus date.
 */
public class Addition {
	private Date lastPlus;
	private Date lastPlusAttack;
	private Date lastPlusDefend;
	private Date lastPlusWood;
	private Date lastPlusClay;
	private Date lastPlusIron;
	private Date lastPlusFood;

	public Date getLastPlus() {
		return lastPlus;
	}

	public void setLastPlus(Date lastPlus) {
		this.lastPlus = lastPlus;
	}

	public Date getLastPlusAttack() {
		return lastPlusAttack;
	}

	public void setLastPlusAttack(Date lastPlusAttack) {
		this.lastPlusAttack = lastPlusAttack;
	}

	public Date getLastPlusDefend() {
		return lastPlusDefend;
	}

	public void setLastPlusDefend(Date lastPlusDefend) {
		this.lastPlusDefend = lastPlusDefend;
	}

	public Date getLastPlusWood() {
		return lastPlusWood;
	}

	public void setLastPlusWood(Date lastPlusWood) {
		this.lastPlusWood = lastPlusWood;
	}

	public Date getLastPlusClay() {
		return lastPlusClay;
	}

	public void setLastPlusClay(Date lastPlusClay) {
		this.lastPlusClay = lastPlusClay;
	}

	public Date getLastPlusIron() {
		return lastPlusIron;
	}

	public void setLastPlusIron(Date lastPlusIron) {
		this.lastPlusIron = lastPlusIron;
	}

	public Date getLastPlusFood() {
		return lastPlusFood;
	}

	public void setLastPlusFood(Date lastPlusFood) {
		this.lastPlusFood = lastPlusFood;
	}

	/**
	 * True only while the end time in milliseconds is strictly greater than
	 * MConsCalculate.getCurrentTime(), so a bonus ending exactly now counts as over; a null
	 * lastPlusAttack throws NullPointerException.
	 */
	public boolean isPlusAttack() {
		return lastPlusAttack.getTime() > MConsCalculate.getCurrentTime();
	}

	/**
	 * Same strict comparison as isPlusAttack, applied to the defence date.
	 */
	public boolean isPlusDefend() {
		return lastPlusDefend.getTime() > MConsCalculate.getCurrentTime();
	}

	/**
	 * Same test for wood; the clay, iron and food checks below follow it.
	 */
	public boolean isPlusWood() {
		return lastPlusWood.getTime() > MConsCalculate.getCurrentTime();
	}

	public boolean isPlusClay() {
		return lastPlusClay.getTime() > MConsCalculate.getCurrentTime();
	}

	public boolean isPlusIron() {
		return lastPlusIron.getTime() > MConsCalculate.getCurrentTime();
	}

	public boolean isPlusFood() {
		return lastPlusFood.getTime() > MConsCalculate.getCurrentTime();
	}
}
