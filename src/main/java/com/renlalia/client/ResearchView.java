/*
 * Bean for a research entry: resource costs, training time, name, description, prerequisites and
 * levels. setTrainingTime also fills timeOfTraining with an hh:mm:ss string, so of two calls to
 * these setters the later one decides timeOfTraining. The getters return wrapper types, so unset
 * fields come back as null.
 */
package com.renlalia.client;

import java.util.HashMap;

public class ResearchView {

	private Integer ID;
	private Integer wood;
	private Integer food;
	private Integer clay;
	private Integer iron;

	private Integer trainingTime;

	private String name;
	private String description;

	private Boolean researched;

	private String timeOfTraining;

	/**
	 * Raw map, so its key and value types are not fixed.
	 */
	private HashMap prerequisites;

	private Integer troopID;
	
	private Integer attackLevel;
	private Integer defendLevel;
	
	private Boolean isDefault;
	
	public Boolean getIsDefault() {
		return isDefault;
	}
	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}
	public Integer getAttackLevel() {
		return attackLevel;
	}
	public void setAttackLevel(Integer level) {
		this.attackLevel = level;
	}
	public Integer getDefendLevel() {
		return defendLevel;
	}
	public void setDefendLevel(Integer level) {
		this.defendLevel = level;
	}
	
	public Integer getTroopID() {
		return troopID;
	}
	public void setTroopID(Integer troopID) {
		this.troopID = troopID;
	}
	public void setPrerequisites(HashMap prerequisites) {
		this.prerequisites = prerequisites;
	}
	public HashMap getPrerequisites() {
		return prerequisites;
	}
	/**
	 * Sets ID, not the troopID field, despite the parameter name.
	 */
	public void setID(Integer troopID) {
		ID = troopID;
	}
	public Integer getID() {
		return ID;
	}
	public void setWood(Integer wood) {
		this.wood = wood;
	}
	public Integer getWood() {
		return wood;
	}
	public void setFood(Integer food) {
		this.food = food;
	}
	public Integer getFood() {
		return food;
	}
	public void setClay(Integer clay) {
		this.clay = clay;
	}
	public Integer getClay() {
		return clay;
	}
	public void setIron(Integer iron) {
		this.iron = iron;
	}
	public Integer getIron() {
		return iron;
	}
	public void setTrainingTime(Integer trainingTime) {
		this.trainingTime = trainingTime;
		// A value of 0 leaves timeOfTraining unchanged; a null value throws when it is unboxed
		// here.
		if (this.trainingTime != 0) {
			int hh = this.trainingTime / 3600;
			int mm = (this.trainingTime - hh * 60 * 60) / 60;
			int ss = this.trainingTime - hh * 60 * 60 - mm * 60;
			// Each part below 10 is padded with one zero. Example: 3725 gives hh 1, mm
			// (3725-3600)/60 = 2 and ss 5, so "01:02:05"; hours are not capped, so 360000 gives
			// "100:00:00".
			this.setTimeOfTraining((hh > 9 ? hh: "0" + hh) + ":" + (mm > 9 ? mm: "0" + mm) + ":" + (ss > 9 ? ss:"0" + ss));
		}
	}
	public Integer getTrainingTime() {
		return trainingTime;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}
	public void setResearched(Boolean researched) {
		this.researched = researched;
	}
	public Boolean getResearched() {
		return researched;
	}
	/**
	 * Overwrites the string set by setTrainingTime without changing trainingTime.
	 */
	public void setTimeOfTraining(String timeOfTraining) {
		this.timeOfTraining = timeOfTraining;
	}
	public String getTimeOfTraining() {
		return timeOfTraining;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
}
