package com.renlalia.client;

/**
 * A trading post tied to a fortress and the bonus it gives (citytprelated).
 */
public class FortressRelation {
	private Integer tpId;
	/**
	 * Boxed, so null until set; unbox only after a check.
	 */
	private Integer plus;

	public Integer getTpId() {
		return tpId;
	}

	public void setTpId(Integer tpId) {
		this.tpId = tpId;
	}

	public Integer getPlus() {
		return plus;
	}

	public void setPlus(Integer plus) {
		this.plus = plus;
	}
}
