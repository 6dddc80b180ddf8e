/*
 * Cost record for one troop type: four resource amounts plus trainingTime. Each is a boxed Integer
 * that stays null until its setter runs.
 */
package com.renlalia.client;

/**
 * Cost and time of researching one troop type (gettroopsresearchcost).
 */
public class TroopsResearchCost {
	private Integer troopID;
	/**
	 * These are the same four resource names as in Resource. This class has no constructor that
	 * takes them, so the values arrive only through the setters.
	 */
	private Integer wood;
	private Integer clay;
	private Integer iron;
	private Integer food;
	/**
	 * Stored as given; this class applies no unit or range.
	 */
	private Integer trainingTime;

	public Integer getTroopID() {
		return troopID;
	}

	public void setTroopID(Integer troopID) {
		this.troopID = troopID;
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

	public Integer getTrainingTime() {
		return trainingTime;
	}

	public void setTrainingTime(Integer trainingTime) {
		this.trainingTime = trainingTime;
	}
}
