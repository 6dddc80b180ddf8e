/*
 * A pact request from one alliance to another: both alliance ids with their names, the pact type,
 * a status, a user id and when it was added.
 */
package com.renlalia.client;

import java.util.Date;

/**
 * A request for a pact between two alliances; pactType as in Pact.
 */
public class DiplomaticApply {
	private Integer ID;
	/**
	 * The from pair is the asking alliance and the to pair the one asked; each id travels with its
	 * name.
	 */
	private Integer fromAID;
	private String fromAName;
	private Integer toAID;
	private String toAName;
	private Integer pactType;
	private Integer status;
	/**
	 * A single user id, separate from both alliances.
	 */
	private Integer userID;
	/**
	 * Null until set, like every field in this class.
	 */
	private Date dateAdded;

	public Integer getID() {
		return ID;
	}

	public void setID(Integer ID) {
		this.ID = ID;
	}

	public Integer getFromAID() {
		return fromAID;
	}

	public void setFromAID(Integer fromAID) {
		this.fromAID = fromAID;
	}

	public String getFromAName() {
		return fromAName;
	}

	public void setFromAName(String fromAName) {
		this.fromAName = fromAName;
	}

	public Integer getToAID() {
		return toAID;
	}

	public void setToAID(Integer toAID) {
		this.toAID = toAID;
	}

	public String getToAName() {
		return toAName;
	}

	public void setToAName(String toAName) {
		this.toAName = toAName;
	}

	public Integer getPactType() {
		return pactType;
	}

	public void setPactType(Integer pactType) {
		this.pactType = pactType;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getUserID() {
		return userID;
	}

	public void setUserID(Integer userID) {
		this.userID = userID;
	}

	public Date getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(Date dateAdded) {
		this.dateAdded = dateAdded;
	}
}
