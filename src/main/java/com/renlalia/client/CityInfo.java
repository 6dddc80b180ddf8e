/*
 * Holds one city's state and derives live figures from it. Stored resource amounts are projected
 * forward from the lastCheck time using output rates, then capped at warehouse or granary
 * capacity. Each output rate combines four parts: the base rate, a percentage addition built from
 * cityPlus and the current user's buildings, a VIP percentage from MConsCalculate, and a 1.25
 * factor while the matching plus date lies in the future. Building data and VIP level come from
 * the application-wide user, not from fields of this class. lastCheck and the lastPlus dates must
 * be set before the resource, output or plus getters are called, because each of those getters
 * dereferences them.
 */
package com.renlalia.client;

import com.renlalia.v2.Utils;
import com.renlalia.v2.application.MGameApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CityInfo {

	private String name;
	private Integer population;
	private Integer troopsUpkeep;
	/**
	 * Percentage points added on top of every resource addition; it starts at 0 so the addition
	 * getters can run before it is set.
	 */
	private Integer cityPlus = 0;
	private Boolean isCapital;
	private Integer culturePoints;
	private Integer morale;
	private Integer userID;
	private Integer tileID;
	private Integer fieldType;

	private Integer warehouseCapacity;

	public Integer getWarehouseCapacity() {
		return warehouseCapacity;
	}

	public void setWarehouseCapacity(Integer warehouseCapacity) {
		this.warehouseCapacity = warehouseCapacity;
	}

	public Integer getGranaryCapacity() {
		return granaryCapacity;
	}

	public void setGranaryCapacity(Integer granaryCapacity) {
		this.granaryCapacity = granaryCapacity;
	}

	private Integer granaryCapacity;

	private Integer wood;
	private Integer outWood;

	private Integer clay;
	private Integer outClay;

	private Integer iron;
	private Integer outIron;

	private Integer food;
	private Integer outFood;

	private boolean isHungry;
	
	private Date lastCheck = null;
	private Date lastHungry = null;
	
	private Date lastPlus;
	private Date lastPlusFood;
	private Date lastPlusIron;
	private Date lastPlusClay;
	private Date lastPlusWood;
	private Date lastPlusDefend;
	private Date lastPlusAttack;
	
	public Date getLastHungry() {
		return lastHungry;
	}

	public void setLastHungry(Date lastHungry) {
		this.lastHungry = lastHungry;
	}

	public boolean getIsHungry() {
		return isHungry;
	}

	public void setIsHungry(boolean _isHungry) {
		isHungry = _isHungry;
	}

	public Integer getFieldType() {
		return fieldType;
	}

	public void setFieldType(Integer fieldType) {
		this.fieldType = fieldType;
	}

	public Integer getTileID() {
		return tileID;
	}

	public void setTileID(Integer tileID) {
		this.tileID = tileID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getPopulation() {
		return population;
	}

	public void setPopulation(Integer population) {
		this.population = population;
	}

	/**
	 * Unboxes troopsUpkeep, so troopsUpkeep must be set before this getter or getCityUpkeep is
	 * called.
	 */
	public int getTroopsUpkeep() {
		return troopsUpkeep;
	}

	public void setTroopsUpkeep(Integer troopsUpkeep) {
		this.troopsUpkeep = troopsUpkeep;
	}

	/**
	 * Sum of population and troops upkeep; getOutFood subtracts this from the food output.
	 */
	public int getCityUpkeep() {
		return population.intValue() + troopsUpkeep.intValue();
	}

	public Boolean getIsCapital() {
		return isCapital;
	}

	public void setIsCapital(Boolean isCapital) {
		this.isCapital = isCapital;
	}

	public void setCityPlus(Integer cityPlus) {
		this.cityPlus = cityPlus;
	}

	public Integer getCityPlus() {
		return cityPlus;
	}

	public Integer getCulturePoints() {
		return culturePoints;
	}

	public void setCulturePoints(Integer culturePoints) {
		this.culturePoints = culturePoints;
	}

	public Integer getMorale() {
		return morale;
	}

	public void setMorale(Integer morale) {
		this.morale = morale;
	}

	public Integer getUserID() {
		return userID;
	}

	public void setUserID(Integer userID) {
		this.userID = userID;
	}

	public Date getLastCheck() {
		return lastCheck;
	}

	public void setLastCheck(Date lastCheck) {
		this.lastCheck = lastCheck;
	}

	/**
	 * Whole seconds elapsed since lastCheck, taken as the millisecond difference from
	 * MConsCalculate's clock divided by 1000.
	 */
	private int getOutTimeSpan(){
		return (int) ((MConsCalculate.getCurrentTime() - this.lastCheck.getTime()) / 1000);
	}
	
	/**
	 * The output rate is counted per 3600 seconds: elapsed minutes times rate/60. For example,
	 * 1800 s elapsed with a rate of 120 gives 30 * 2 = 60 wood added to the stored amount, and the
	 * total is capped at warehouseCapacity.
	 */
	public int getWood() {

		int temp = this.wood.intValue() + (int) ((float) (this.getOutTimeSpan() / 60f) * (this.getOutWood() / 60f));
		if (temp > this.warehouseCapacity.intValue())
			temp = warehouseCapacity;
		return temp;
	}

	public void setWood(Integer wood) {
		this.wood = wood;
	}

	/**
	 * Same projection as getWood; wood, clay and iron all share warehouseCapacity as their cap.
	 */
	public int getClay() {
		int temp = this.clay.intValue()
				+ (int) ((float) (this.getOutTimeSpan() / 60f) * (this.getOutClay() / 60f));
		if (temp > this.warehouseCapacity.intValue())
			temp = warehouseCapacity;
		return temp;
	}

	public void setClay(Integer clay) {
		this.clay = clay;
	}

	public int getIron() {
		int temp = this.iron.intValue()
				+ (int) ((float) (this.getOutTimeSpan() / 60f) * (this.getOutIron() / 60f));
		if (temp > this.warehouseCapacity.intValue())
			temp = warehouseCapacity;
		return temp;
	}

	public void setIron(Integer iron) {
		this.iron = iron;
	}

	/**
	 * The rate comes from getOutFood, which is net of upkeep, so food can fall over time. For
	 * example, 10 stored food with a rate of -120 after 1800 s gives 10 + 30 * (-2) = -50, which
	 * triggers the reset below.
	 */
	public int getFood() {
		int temp = this.food.intValue()	+ (int) ((float) (this.getOutTimeSpan() / 60f) * (this.getOutFood() / 60f));
		if (temp > this.granaryCapacity.intValue())
			temp = granaryCapacity;

		// food below -30 is reset to zero
		if (temp < -30)
		{
			temp = 0;
		}

		return temp;
	}
	
	public void setFood(Integer food) {
		this.food = food;
	}

	/**
	 * The result is base * addition% * VIP%, times 1.25 while plus wood is active, then truncated.
	 * For example, base 200, addition 110 and VIP 100 give 220, or 275 with plus wood active.
	 */
	public int getOutWood() {
		float ow = (outWood.intValue() * this.getWoodAddition().intValue() / 100f) * MConsCalculate.getVIPOutputAddition(this.getUser().getVip()) / 100f;
		if (this.getIsPlusWood()) {
			ow *= 1.25f;
		}
		return (int) ow;
	}

	public void setOutWood(Integer outWood) {
		this.outWood = outWood;
	}

	/**
	 * Changes only the base rate; additions, VIP and plus are applied later, when getOutWood reads
	 * it.
	 */
	public void addOutWood(int add) {
		outWood = outWood + add;
	}

	public int getOutClay() {
		float oc = (outClay.intValue() * this.getClayAddition().intValue() / 100f) * MConsCalculate.getVIPOutputAddition(this.getUser().getVip()) / 100f;
		if (this.getIsPlusClay()) {
			oc *= 1.25f;
		}
		return (int) oc;
	}

	public void setOutClay(Integer outClay) {
		this.outClay = outClay;
	}

	public void addOutClay(int add) {
		outClay = outClay + add;
	}

	public int getOutIron() {
		float oi = (outIron.intValue() * this.getIronAddition().intValue() / 100f) * MConsCalculate.getVIPOutputAddition(this.getUser().getVip()) / 100f;
		if (this.getIsPlusIron()) {
			oi *= 1.25f;
		}
		return (int) oi;
	}

	public void addOutIron(int add) {
		outIron = outIron + add;
	}

	public int getOutFood() {
		float of = (outFood.intValue() * this.getFoodAddition().intValue() / 100f) * MConsCalculate.getVIPOutputAddition(this.getUser().getVip()) / 100f;
		if (this.getIsPlusFood()) {
			of *= 1.25f;
		}
		// Upkeep is subtracted after all bonuses are applied, so the net food rate can be
		// negative.
		return (int) (of - this.getCityUpkeep());
	}

	/**
	 * Same as getOutFood, but without subtracting upkeep.
	 */
	public int getOutFoodNoXH() {
		float of = (outFood.intValue() * this.getFoodAddition().intValue() / 100f) * MConsCalculate.getVIPOutputAddition(this.getUser().getVip()) / 100f;
		if (this.getIsPlusFood()) {
			of *= 1.25f;
		}
		return (int) of;
	}
	
	/**
	 * Subtracts population only, leaving troops upkeep out.
	 */
	public int getOutFoodWithNoTroops() {
		float of = (outFood.intValue() * this.getFoodAddition().intValue() / 100f) * MConsCalculate.getVIPOutputAddition(this.getUser().getVip()) / 100f;
		if (this.getIsPlusFood()) {
			of *= 1.25f;
		}
		return (int) (of - this.getPopulation().intValue());
	}
	
	
	
	public void addOutFood(int add) {
		outFood = outFood + add;
	}

	/**
	 * Returns 100 + cityPlus, plus 5 for each level of the user's building with id 5. For example,
	 * level 4 with cityPlus 10 gives 130.
	 */
	public Integer getClayAddition() {
		User u = this.getUser();
		Build vb = u.getBuildById(5);
		if (vb == null)
			return this.cityPlus + 100;
		else
			return (vb.getLevel() * 5) + 100 + this.cityPlus;
	}

	/**
	 * Buildings with id 8 and id 9 both add 5 per level, and their effects stack.
	 */
	public Integer getFoodAddition() {
		int add = this.cityPlus + 100;
		User u = getUser();
		Build vb = u.getBuildById(8);
		if (vb != null) {
			add += vb.getLevel() * 5;
		}

		vb = u.getBuildById(9);
		if (vb != null) {
			add += (vb.getLevel() * 5);
		}

		return add;
	}

	/**
	 * Returns false if any one of the four current amounts is below the requirement; each getter
	 * recomputes its projection at the moment it is called.
	 */
	public boolean CheckResouce(int _wood, int _clay, int _iron, int _food) {
		Utils.debug("getWood():" + this.getWood() + "_wood:" + _wood
				+ "getIron():" + this.getIron() + "_iron:" + _iron
				+ "getFood():" + this.getFood() + "_food:" + _food);
		if (this.getWood() < _wood || this.getClay() < _clay
				|| this.getIron() < _iron || this.getFood() < _food) {
			return false;
		}

		return true;
	}

	/**
	 * Same rule as getClayAddition, but using the building with id 6.
	 */
	public Integer getWoodAddition() {
		User u = this.getUser();
		Build vb = u.getBuildById(6);
		if (vb == null)
			return this.cityPlus + 100;
		else
			return (vb.getLevel() * 5) + 100 + this.cityPlus;
	}

	/**
	 * True as soon as any of the current city's builds has status 2; an empty list gives false.
	 */
	public Boolean getHasBuilding() {
		ArrayList<Build> list = this.getUser().getCurrentCityBuilds();
		Boolean chk = false;
		for (Build b : list) {
			if (b.getStatus().intValue() == 2) {
				chk = true;
				break;
			}
		}

		return chk;
	}

	/**
	 * Scales the time by the percentage that Cities returns for the main building's id. For
	 * example, 600 s at 80 gives 480. Without a main building, the time is returned unchanged.
	 */
	public int GetBuildTime(int seconds) {

		Build vb = this.getUser().GetMainBuilding();
		if (vb != null) {
			int addon = Cities
					.GetBuildTimePercent(vb.getBuildID().intValue());
			return (int) (seconds * addon / 100f);
		} else {
			return seconds;
		}

	}
	
	/**
	 * Every call returns the application's shared user, so all additions read that one user's
	 * buildings and VIP level.
	 */
	public User getUser(){
		return MGameApplication.Instance().getUser_2();
	}
	
	/**
	 * Same rule as getClayAddition, but using the building with id 7.
	 */
	public Integer getIronAddition() {
		User u = getUser();
		Build vb = u.getBuildById(7);
		if (vb == null)
			return this.cityPlus + 100;
		else
			return (vb.getLevel() * 5) + 100 + this.cityPlus;
	}

	public void setOutIron(Integer outIron) {
		this.outIron = outIron;
	}

	public void setOutFood(Integer outFood) {
		this.outFood = outFood;
	}

	private ArrayList militarySciences;
	private ArrayList buildQueues;

	public List getMilitarySciences() {
		return militarySciences;
	}

	public void setMilitarySciences(ArrayList militarySciences) {
		this.militarySciences = militarySciences;
	}

	public List getBuildQueues() {
		return buildQueues;
	}

	public void setBuildQueues(ArrayList buildQueues) {
		this.buildQueues = buildQueues;
	}
	
	
	/**
	 * True only while the stored date is later than MConsCalculate's current time; lastPlusAttack
	 * must be non-null.
	 */
	public Boolean getIsPlusAttack(){
		return this.lastPlusAttack.getTime() > MConsCalculate.getCurrentTime() ? true : false;
	}

	public Date getLastPlusAttack() {
		return lastPlusAttack;
	}

	public void setLastPlusAttack(Date lastPlusAttack) {
		this.lastPlusAttack = lastPlusAttack;
	}

	public Boolean getIsPlusDefend(){
		return this.lastPlusDefend.getTime() > MConsCalculate.getCurrentTime() ? true : false;
	}
	
	public Date getLastPlusDefend() {
		return lastPlusDefend;
	}

	public void setLastPlusDefend(Date lastPlusDefend) {
		this.lastPlusDefend = lastPlusDefend;
	}

	public Boolean getIsPlusWood(){
		return this.lastPlusWood.getTime() > MConsCalculate.getCurrentTime() ? true : false;
	}
	
	public Date getLastPlusWood() {
		return lastPlusWood;
	}

	public void setLastPlusWood(Date lastPlusWood) {
		this.lastPlusWood = lastPlusWood;
	}

	public Boolean getIsPlusClay(){
		return this.lastPlusClay.getTime() > MConsCalculate.getCurrentTime() ? true : false;
	}
	
	public Date getLastPlusClay() {
		return lastPlusClay;
	}

	public void setLastPlusClay(Date lastPlusClay) {
		this.lastPlusClay = lastPlusClay;
	}

	public Boolean getIsPlusIron(){
		return this.lastPlusIron.getTime() > MConsCalculate.getCurrentTime() ? true : false;
	}
	
	public Date getLastPlusIron() {
		return lastPlusIron;
	}

	public void setLastPlusIron(Date lastPlusIron) {
		this.lastPlusIron = lastPlusIron;
	}

	public Boolean getIsPlusFood(){
		return this.lastPlusFood.getTime() > MConsCalculate.getCurrentTime() ? true : false;
	}
	
	public Date getLastPlusFood() {
		return lastPlusFood;
	}

	public void setLastPlusFood(Date lastPlusFood) {
		this.lastPlusFood = lastPlusFood;
	}


	/**
	 * Applies the same future-date check to lastPlus.
	 */
	public Boolean getIsPlus(){
		return this.lastPlus.getTime() > MConsCalculate.getCurrentTime() ? true : false;
	}
	public Date getLastPlus() {
		return lastPlus;
	}

	public void setLastPlus(Date lastPlus) {
		this.lastPlus = lastPlus;
	}

	

}
