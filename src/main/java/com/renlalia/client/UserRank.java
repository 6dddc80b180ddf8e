/*
 * One ranking line with ten boxed fields. Each field can be read and written and is null until
 * set. The class has no logic beyond storing values.
 */
package com.renlalia.client;

/**
 * A line of the player rankings.
 */
public class UserRank {
	/**
	 * Integer rather than int, so a rank that was never set reads as null. Comparing two rankIDs
	 * with == compares objects, which matches equal values reliably only within Integer's cached
	 * range of -128 to 127.
	 */
	private Integer rankID;
	/**
	 * username and name are two separate strings kept side by side; neither is derived from the
	 * other here.
	 */
	private String username;
	private String name;
	private Integer villageID;
	private Integer population;
	private Integer villages;
	/**
	 * attackPoint and defendPoint are independent totals; nothing in this class sums them or ties
	 * them to population or villages.
	 */
	private Integer attackPoint;
	private Integer defendPoint;
	private String allianceName;
	private Integer bind;

	public Integer getRankID() {
		return rankID;
	}

	public void setRankID(Integer rankID) {
		this.rankID = rankID;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getVillageID() {
		return villageID;
	}

	public void setVillageID(Integer villageID) {
		this.villageID = villageID;
	}

	public Integer getPopulation() {
		return population;
	}

	public void setPopulation(Integer population) {
		this.population = population;
	}

	public Integer getVillages() {
		return villages;
	}

	public void setVillages(Integer villages) {
		this.villages = villages;
	}

	public Integer getAttackPoint() {
		return attackPoint;
	}

	public void setAttackPoint(Integer attackPoint) {
		this.attackPoint = attackPoint;
	}

	public Integer getDefendPoint() {
		return defendPoint;
	}

	public void setDefendPoint(Integer defendPoint) {
		this.defendPoint = defendPoint;
	}

	public String getAllianceName() {
		return allianceName;
	}

	public void setAllianceName(String allianceName) {
		this.allianceName = allianceName;
	}

	public Integer getBind() {
		return bind;
	}

	/**
	 * Stored as given, with no range check.
	 */
	public void setBind(Integer bind) {
		this.bind = bind;
	}
}
