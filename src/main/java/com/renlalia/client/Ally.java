/*
 * Serializable record of one alliance, filled and read only through getters and setters. Every
 * field is an Integer or String, so each one is null until its setter runs.
 */
package com.renlalia.client;

import java.io.Serializable;

/**
 * An alliance; country is a language short name.
 */
public class Ally implements Serializable {
	private Integer allyID;
	private String name;
	/**
	 * Owner id; ownerName holds the matching display name.
	 */
	private Integer owner;
	private String ownerName;
	/**
	 * Member count and rank are boxed, so unboxing them to int before they are set throws
	 * NullPointerException.
	 */
	private Integer members;
	private Integer rank;
	private String describe;
	private String describe2;
	/**
	 * A Language short name such as "en", the same key Languages.getIconByName looks up.
	 */
	private String country;

	public Integer getAllyID() {
		return allyID;
	}

	public void setAllyID(Integer allyID) {
		this.allyID = allyID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getOwner() {
		return owner;
	}

	public void setOwner(Integer owner) {
		this.owner = owner;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public Integer getMembers() {
		return members;
	}

	public void setMembers(Integer members) {
		this.members = members;
	}

	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getDescribe2() {
		return describe2;
	}

	public void setDescribe2(String describe2) {
		this.describe2 = describe2;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
