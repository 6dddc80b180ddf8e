/*
 * One march between two cities: who goes, with which troops, catapults and resources, and when it
 * arrives. Troop and resource lists stay as delimited strings; nothing in this class splits them.
 */
package com.renlalia.client;

import java.util.Date;

/**
 * A march (combatqueue, addcombatqueue). troops is "armID:quantity_loss_captives_level|...",
 * resources "wood|clay|iron|food"; heroID 0 means no hero.
 */
public class CombatQueue {
	private Integer ID;
	private Integer fromCityID;
	private Integer toCityID;
	private Integer marchType;
	/**
	 * 0 means no hero, but the field is null, not 0, until set.
	 */
	private Integer heroID;
	/**
	 * Example "3:100_5_0_1|7:20_0_0_2": type 3 with 100 troops, 5 lost, 0 captives, level 1, then
	 * type 7 with 20; the parts match ArmItem's fields.
	 */
	private String troops;
	private String catapults;
	/**
	 * Four amounts in the order wood, clay, iron, food, for example "100|200|0|50".
	 */
	private String resources;
	private Integer upkeep;
	private Integer spyIntoType;
	private Date arrivalTime;
	private Boolean completed;

	/**
	 * Unboxes to int, so it throws NullPointerException if called before setID.
	 */
	public int getID() {
		return ID;
	}

	public void setID(Integer ID) {
		this.ID = ID;
	}

	public Integer getFromCityID() {
		return fromCityID;
	}

	public void setFromCityID(Integer fromCityID) {
		this.fromCityID = fromCityID;
	}

	public Integer getToCityID() {
		return toCityID;
	}

	public void setToCityID(Integer toCityID) {
		this.toCityID = toCityID;
	}

	public Integer getMarchType() {
		return marchType;
	}

	public void setMarchType(Integer marchType) {
		this.marchType = marchType;
	}

	public Integer getHeroID() {
		return heroID;
	}

	public void setHeroID(Integer heroID) {
		this.heroID = heroID;
	}

	public String getTroops() {
		return troops;
	}

	public void setTroops(String troops) {
		this.troops = troops;
	}

	public String getCatapults() {
		return catapults;
	}

	public void setCatapults(String catapults) {
		this.catapults = catapults;
	}

	public String getResources() {
		return resources;
	}

	public void setResources(String resources) {
		this.resources = resources;
	}

	public Integer getUpkeep() {
		return upkeep;
	}

	public void setUpkeep(Integer upkeep) {
		this.upkeep = upkeep;
	}

	public Integer getSpyIntoType() {
		return spyIntoType;
	}

	public void setSpyIntoType(Integer spyIntoType) {
		this.spyIntoType = spyIntoType;
	}

	public Date getArrivalTime() {
		return arrivalTime;
	}

	public void setArrivalTime(Date arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	public Boolean getCompleted() {
		return completed;
	}

	public void setCompleted(Boolean completed) {
		this.completed = completed;
	}
}
