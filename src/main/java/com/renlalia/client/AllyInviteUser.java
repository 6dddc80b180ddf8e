/*
 * Record of one invitation into an alliance: the invitation's own ID, the alliance id and name,
 * and inviteUsername.
 */
package com.renlalia.client;

/**
 * An invitation of the user into an alliance.
 */
public class AllyInviteUser {
	/**
	 * ID identifies the invitation; allyID identifies the alliance it leads into.
	 */
	private Integer ID;
	private Integer allyID;
	private String allyName;
	private String inviteUsername;

	public Integer getID() {
		return ID;
	}

	public void setID(Integer ID) {
		this.ID = ID;
	}

	public Integer getAllyID() {
		return allyID;
	}

	public void setAllyID(Integer allyID) {
		this.allyID = allyID;
	}

	public String getAllyName() {
		return allyName;
	}

	public void setAllyName(String allyName) {
		this.allyName = allyName;
	}

	public String getInviteUsername() {
		return inviteUsername;
	}

	public void setInviteUsername(String inviteUsername) {
		this.inviteUsername = inviteUsername;
	}
}
