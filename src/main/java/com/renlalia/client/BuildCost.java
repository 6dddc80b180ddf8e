/*
 * Price of raising one building to one level: four resources, upkeep and build time, keyed by
 * buildID and level together.
 */
package com.renlalia.client;

/**
 * Cost and build time (seconds) of one level of a building (getbuildcosts2).
 */
public class BuildCost {
	private Integer buildID;
	/**
	 * Together with buildID this names the row; the same level value repeats across buildings.
	 */
	private Integer level;
	private Integer wood;
	private Integer clay;
	private Integer iron;
	private Integer food;
	/**
	 * A separate figure from the four resources; nothing here adds it to them.
	 */
	private Integer upkeep;
	/**
	 * Build time in seconds despite the name, so 3600 means one hour.
	 */
	private Integer trainingTime;

	public Integer getBuildID() {
		return buildID;
	}

	public void setBuildID(Integer buildID) {
		this.buildID = buildID;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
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

	public Integer getUpkeep() {
		return upkeep;
	}

	public void setUpkeep(Integer upkeep) {
		this.upkeep = upkeep;
	}

	public Integer getTrainingTime() {
		return trainingTime;
	}

	public void setTrainingTime(Integer trainingTime) {
		this.trainingTime = trainingTime;
	}
}
