/*
 * Holds one row of the hall of fame: an ID, a text field d, and three numbered groups of fields,
 * one per category, that is attacker, defender and developer. Fields ending in 1 belong to the
 * first category, 2 to the second and 3 to the third; each group has two Integers and one String.
 */
package com.renlalia.client;

/**
 * A line of the hall of fame: the best attacker (1), defender (2) and developer (3) of a period.
 */
public class HistroyRank {
	private Integer ID;
	private String d;
	private Integer u1;
	/**
	 * The String of group 1; u2n and u3n follow the same pattern.
	 */
	private String u1n;
	private Integer p1;
	private Integer u2;
	private String u2n;
	private Integer p2;
	private Integer u3;
	private String u3n;
	private Integer p3;

	public Integer getID() {
		return ID;
	}

	public void setID(Integer ID) {
		this.ID = ID;
	}

	public String getD() {
		return d;
	}

	public void setD(String d) {
		this.d = d;
	}

	public Integer getU1() {
		return u1;
	}

	public void setU1(Integer u1) {
		this.u1 = u1;
	}

	public String getU1n() {
		return u1n;
	}

	public void setU1n(String u1n) {
		this.u1n = u1n;
	}

	public Integer getP1() {
		return p1;
	}

	public void setP1(Integer p1) {
		this.p1 = p1;
	}

	public Integer getU2() {
		return u2;
	}

	public void setU2(Integer u2) {
		this.u2 = u2;
	}

	public String getU2n() {
		return u2n;
	}

	public void setU2n(String u2n) {
		this.u2n = u2n;
	}

	public Integer getP2() {
		return p2;
	}

	public void setP2(Integer p2) {
		this.p2 = p2;
	}

	public Integer getU3() {
		return u3;
	}

	public void setU3(Integer u3) {
		this.u3 = u3;
	}

	public String getU3n() {
		return u3n;
	}

	public void setU3n(String u3n) {
		this.u3n = u3n;
	}

	public Integer getP3() {
		return p3;
	}

	public void setP3(Integer p3) {
		this.p3 = p3;
	}
}
