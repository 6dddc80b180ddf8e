/*
 * Research record for one troop type in one city: attack and defence upgrade levels plus whether
 * the troop is researched.
 */
package com.renlalia.client;

/**
 * Research state of one troop type in a city (usercitymilitarysciences); villageID is the city tile.
 */
public class CityMilitaryScience {
	private Integer troopID;
	/**
	 * City tile id, not a separate village number.
	 */
	private Integer villageID;
	private Integer attackLevel;
	private Integer defendLevel;
	/**
	 * Boxed Boolean, so an unset value is null rather than false; unboxing it in a condition
	 * throws NullPointerException.
	 */
	private Boolean researched;

	public Integer getTroopID() {
		return troopID;
	}

	public void setTroopID(Integer troopID) {
		this.troopID = troopID;
	}

	public Integer getVillageID() {
		return villageID;
	}

	public void setVillageID(Integer villageID) {
		this.villageID = villageID;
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

	public Boolean getResearched() {
		return researched;
	}

	public void setResearched(Boolean researched) {
		this.researched = researched;
	}
}
