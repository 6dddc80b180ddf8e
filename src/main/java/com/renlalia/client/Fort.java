/*
 * A fortress on the world map with its level, orbit, holder and holder's alliance, each in a boxed
 * field that is null until set.
 */
package com.renlalia.client;

/**
 * A fortress on the world map with its holder.
 */
public class Fort {
	private Integer p;
	private Integer lvl;
	private Integer orbit;
	/**
	 * uid pairs with uname and aid with aname, so each id has its display name beside it.
	 */
	private Integer uid;
	private String uname;
	private Integer aid;
	private String aname;

	public Integer getP() {
		return p;
	}

	public void setP(Integer p) {
		this.p = p;
	}

	public Integer getLvl() {
		return lvl;
	}

	public void setLvl(Integer lvl) {
		this.lvl = lvl;
	}

	public Integer getOrbit() {
		return orbit;
	}

	public void setOrbit(Integer orbit) {
		this.orbit = orbit;
	}

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public Integer getAid() {
		return aid;
	}

	public void setAid(Integer aid) {
		this.aid = aid;
	}

	public String getAname() {
		return aname;
	}

	public void setAname(String aname) {
		this.aname = aname;
	}
}
