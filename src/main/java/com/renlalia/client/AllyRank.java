/*
 * One row of the alliance ranking, with points, member and village counts. The country code can
 * only be written; it is read back only as a flag through getCountryIcon.
 */
package com.renlalia.client;

import android.graphics.drawable.Drawable;

/**
 * A line of the alliance rankings; country is a language short name.
 */
public class AllyRank {
	private Integer allianceID;
	private String allianceName;
	private Integer rankID;
	private Integer members;
	private Integer villages;
	private Integer attackPoint;
	private Integer defendPoint;
	/**
	 * Stored only as text; no getter returns it.
	 */
	private String country;

	/**
	 * Unboxes to int, so calling it before setAllianceID throws NullPointerException.
	 */
	public int getAllianceID() {
		return allianceID;
	}

	public void setAllianceID(Integer allianceID) {
		this.allianceID = allianceID;
	}

	public String getAllianceName() {
		return allianceName;
	}

	public void setAllianceName(String allianceName) {
		this.allianceName = allianceName;
	}

	public Integer getRankID() {
		return rankID;
	}

	public void setRankID(Integer rankID) {
		this.rankID = rankID;
	}

	public Integer getMembers() {
		return members;
	}

	public void setMembers(Integer members) {
		this.members = members;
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

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Finds the Language whose short name equals country; a null or unknown name yields null, so
	 * callers must handle a missing icon.
	 */
	public Drawable getCountryIcon() {
		return Languages.getIconByName(country);
	}
}
