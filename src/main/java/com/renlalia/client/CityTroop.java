/*
 * Holds one row of troops of a single type: the owning user and home city, the city they stand in,
 * their count and losses, and their attack and defence levels. Every field is boxed, so any of
 * them is null until its setter runs. The resource fields and date stay null on rows that are
 * never filled locally as wounded troops.
 */
package com.renlalia.client;

import java.util.Date;

/**
 * Troops of one type from a city standing in a city (getcitytroops). garrisonType 1 at home, 2 away;
 * armType 255 marks the hero row. wood, clay, iron, food and date are set locally for wounded troops.
 */
public class CityTroop {
	private Integer userID;
	private Integer cityID;
	/**
	 * City where the troops stand now; cityID is the city they come from.
	 */
	private Integer inCityID;
	private Integer troopID;
	private String name;
	/**
	 * Compare with 255 to tell the hero row from ordinary troop rows.
	 */
	private Integer armType;
	private Integer quantity;
	private Integer garrisonType;
	/**
	 * Losses are kept apart from quantity; nothing here subtracts them.
	 */
	private Integer countingLoss;
	private Integer attackLevel;
	private Integer defendLevel;
	/**
	 * Resource figures filled locally for wounded troops; null on other rows unless a setter ran.
	 */
	private Integer wood;
	private Integer clay;
	private Integer iron;
	private Integer food;
	/**
	 * Time stamp for the wounded-troop entry, set locally like the resource fields.
	 */
	private Date date;

	public Integer getUserID() {
		return userID;
	}

	public void setUserID(Integer userID) {
		this.userID = userID;
	}

	public Integer getCityID() {
		return cityID;
	}

	public void setCityID(Integer cityID) {
		this.cityID = cityID;
	}

	public Integer getInCityID() {
		return inCityID;
	}

	public void setInCityID(Integer inCityID) {
		this.inCityID = inCityID;
	}

	public Integer getTroopID() {
		return troopID;
	}

	public void setTroopID(Integer troopID) {
		this.troopID = troopID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getArmType() {
		return armType;
	}

	public void setArmType(Integer armType) {
		this.armType = armType;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public Integer getGarrisonType() {
		return garrisonType;
	}

	public void setGarrisonType(Integer garrisonType) {
		this.garrisonType = garrisonType;
	}

	public Integer getCountingLoss() {
		return countingLoss;
	}

	public void setCountingLoss(Integer countingLoss) {
		this.countingLoss = countingLoss;
	}

	public Integer getAttackLevel() {
		return attackLevel;
	}

	public void setAttackLevel(Integer attackLevel) {
		this.attackLevel = attackLevel;
	}

	public Integer getDefendLevel() {
		return defendLevel;
	}

	public void setDefendLevel(Integer defendLevel) {
		this.defendLevel = defendLevel;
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

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
