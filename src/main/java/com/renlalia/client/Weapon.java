package com.renlalia.client;

/**
 * An item worn by a hero (heroweapons): goods id, hero id, slot, gem level and user goods id.
 */
public class Weapon {
	/**
	 * Boxed, so a field the reply leaves out stays null; check for null before unboxing.
	 */
	private Integer gid;
	private Integer hid;
	private Integer slot;
	private Integer gem;
	private Integer ugid;

	public Integer getGid() {
		return gid;
	}

	public void setGid(Integer gid) {
		this.gid = gid;
	}

	public Integer getHid() {
		return hid;
	}

	public void setHid(Integer hid) {
		this.hid = hid;
	}

	public Integer getSlot() {
		return slot;
	}

	public void setSlot(Integer slot) {
		this.slot = slot;
	}

	public Integer getGem() {
		return gem;
	}

	public void setGem(Integer gem) {
		this.gem = gem;
	}

	public Integer getUgid() {
		return ugid;
	}

	public void setUgid(Integer ugid) {
		this.ugid = ugid;
	}
}
