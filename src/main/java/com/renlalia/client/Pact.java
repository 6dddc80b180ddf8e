/*
 * Bean for a pact between two parties, each with an id and a name, with a type given by one of the
 * three constants. getResourceId maps a type to its string resource.
 */
package com.renlalia.client;

import hy.ysg.uc.R;

public class Pact {
	
	public final static int UNION = 1;
	public final static int DAP = 2;
	public final static int MINITANCE = 3;

	private Integer pactType;
	private Integer a1ID;
	private String a1Name;
	private Integer a2ID;
	private String a2Name;
	
	/**
	 * The int getters unbox, so an unset field throws NullPointerException.
	 */
	public int getA1ID() {
		return a1ID;
	}
	
	public void setA1ID(Integer a1id) {
		a1ID = a1id;
	}
	
	public int getA2ID() {
		return a2ID;
	}
	
	public void setA2ID(Integer a2id) {
		a2ID = a2id;
	}
	
	public String getA1Name() {
		return a1Name;
	}
	
	public void setA1Name(String a1Name) {
		this.a1Name = a1Name;
	}
	
	public String getA2Name() {
		return a2Name;
	}
	
	public void setA2Name(String a2Name) {
		this.a2Name = a2Name;
	}
	
	public int getPactType() {
		return pactType;
	}
	
	public void setPactType(Integer pactType) {
		this.pactType = pactType;
	}
	
	/**
	 * Any value other than UNION or DAP, including MINITANCE or an unknown number, maps to the
	 * hostility string.
	 */
	public static int getResourceId(int paneType) {
		return paneType == Pact.UNION ? R.string.ally_diplomatic_alliance
				: paneType == Pact.DAP ? R.string.ally_diplomatic_noinvasion
						: R.string.ally_diplomatic_hostility;
	}
}
