/*
 * Describes one troop type: its costs in the four resources, combat and movement stats, upkeep,
 * prerequisites and training time. The only logic sits in setTraining, which also formats the
 * seconds as an hh:mm:ss string stored in timeOfTraining.
 */
package com.renlalia.client;

import java.util.HashMap;

public class Arm {
	
	private Integer ID;
	private Integer tribeID;
	private String name;
	private Integer armType;
	private Integer busload;
	private Integer consume;
	private Integer attack;
	private Integer defend_I;
	private Integer defend_C;
	private Integer velocity;
	private Integer wood;
	private Integer clay;
	private Integer iron;
	private Integer food;
	private String description;
	private Integer upkeep;
	private Boolean isDefault;
	private Integer training;
	private String timeOfTraining;
	/**
	 * Raw map, returned by getPrerequisites as HashMap<Integer, Integer> through an unchecked
	 * conversion. A non-Integer entry fails with ClassCastException only when a caller reads it.
	 */
	private HashMap prerequisites;
	
	
	public Integer getID() {
		return ID;
	}
	
	

	public Integer getTraining() {
		return training;
	}



	/**
	 * training is in seconds. A value of 0 leaves timeOfTraining unchanged, and a null argument
	 * throws when it is compared with 0.
	 */
	public void setTraining(Integer training) {
		int hh, mm, ss;
		this.training = training;
		if( this.training != 0 )
		{
			// For 3725 seconds, hh is 1, mm is (3725 - 3600) / 60 = 2, and ss is 3725 - 3600 - 120
			// = 5, which formats as 01:02:05.
			hh =  this.training / 3600;
			mm = (this.training - hh * 60 * 60) / 60;
			ss =  this.training - hh * 60 * 60 - mm * 60;
			
			// Each part below 10 gets a leading zero. Hours are not capped, so 36000 seconds gives
			// 10:00:00 and 100 hours or more gives three hour digits.
			this.setTimeOfTraining( (hh > 9 ? hh+"" : "0"+hh ) +":"+ ( mm > 9 ? mm + "" : "0" + mm ) 
					+":"+(ss > 9 ? ss + "" : "0" + ss) );
		}
		
	}



	public void setID(Integer iD) {
		ID = iD;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getTribeID() {
		return tribeID;
	}

	public void setTribeID(Integer tribeID) {
		this.tribeID = tribeID;
	}

	public Integer getBusload() {
		return busload;
	}

	public void setBusload(Integer busload) {
		this.busload = busload;
	}

	public Integer getArmType() {
		return armType;
	}

	public void setArmType(Integer armType) {
		this.armType = armType;
	}

	public Integer getConsume() {
		return consume;
	}

	public void setConsume(Integer consume) {
		this.consume = consume;
	}

	public Integer getAttack() {
		return attack;
	}

	public void setAttack(Integer attack) {
		this.attack = attack;
	}

	public Integer getDefend_I() {
		return defend_I;
	}

	public void setDefend_I(Integer defend_I) {
		this.defend_I = defend_I;
	}

	public Integer getDefend_C() {
		return defend_C;
	}

	public void setDefend_C(Integer defend_C) {
		this.defend_C = defend_C;
	}

	public Integer getVelocity() {
		return velocity;
	}

	public void setVelocity(Integer velocity) {
		this.velocity = velocity;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Unboxes upkeep to int, so it throws if upkeep was never set.
	 */
	public int getUpkeep() {
		return upkeep;
	}

	public void setUpkeep(Integer upkeep) {
		this.upkeep = upkeep;
	}

	public Boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}

	public HashMap<Integer, Integer> getPrerequisites() {
		return prerequisites;
	}

	public void setPrerequisites(HashMap prerequisites) {
		this.prerequisites = prerequisites;
	}



	/**
	 * Overwrites the formatted string without touching training, so the two can disagree after a
	 * direct call.
	 */
	public void setTimeOfTraining(String timeOfTraining) {
		this.timeOfTraining = timeOfTraining;
		
	}



	public String getTimeOfTraining() {
		return timeOfTraining;
	}

}
