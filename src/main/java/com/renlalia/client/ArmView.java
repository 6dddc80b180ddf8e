package com.renlalia.client;

import java.util.HashMap;

/**
 * A troop type as the barracks lists show it, made from an Arm.
 */
public class ArmView {
	private Integer armId;
	private String armName;
	private Integer wood;
	private Integer clay;
	private Integer iron;
	private Integer food;
	private String description;
	private HashMap prerequisites;
	private String timeOfTraining;
	private Integer training;
	private Integer busload;
	private Integer velocity;
	private Integer upkeep;
	private Integer attack;
	private Integer defend_I;
	private Integer defend_C;

	public Integer getArmId() {
		return armId;
	}

	public void setArmId(Integer armId) {
		this.armId = armId;
	}

	public String getArmName() {
		return armName;
	}

	public void setArmName(String armName) {
		this.armName = armName;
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

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPrerequisites(HashMap prerequisites) {
		this.prerequisites = prerequisites;
	}

	public String getTimeOfTraining() {
		return timeOfTraining;
	}

	public void setTimeOfTraining(String timeOfTraining) {
		this.timeOfTraining = timeOfTraining;
	}

	public Integer getTraining() {
		return training;
	}

	public void setTraining(Integer training) {
		this.training = training;
	}

	public Integer getBusload() {
		return busload;
	}

	public void setBusload(Integer busload) {
		this.busload = busload;
	}

	public Integer getVelocity() {
		return velocity;
	}

	public void setVelocity(Integer velocity) {
		this.velocity = velocity;
	}

	public Integer getUpkeep() {
		return upkeep;
	}

	public void setUpkeep(Integer upkeep) {
		this.upkeep = upkeep;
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
}
