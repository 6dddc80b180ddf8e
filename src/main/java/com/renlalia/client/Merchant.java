package com.renlalia.client;

/**
 * Merchants of a city: all of them and those under way (getmerchant).
 */
public class Merchant {
	/**
	 * Both counts are boxed and stay null until their setters run.
	 */
	private Integer quantity;
	private Integer underway;

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public Integer getUnderway() {
		return underway;
	}

	public void setUnderway(Integer underway) {
		this.underway = underway;
	}
}
