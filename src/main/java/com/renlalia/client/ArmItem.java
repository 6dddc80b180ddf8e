/*
 * Numbers for one troop type from a march or report string: count sent, losses, captives and
 * level, all plain ints that default to 0.
 */
package com.renlalia.client;

/**
 * One troop type in a march or report troop string.
 */
public class ArmItem {
	private int armID;
	private int quantity;
	private int countingLoss;
	private int captives;
	private int level;

	public int getArmID() {
		return armID;
	}

	public void setArmID(int armID) {
		this.armID = armID;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getCountingLoss() {
		return countingLoss;
	}

	public void setCountingLoss(int countingLoss) {
		this.countingLoss = countingLoss;
	}

	public int getCaptives() {
		return captives;
	}

	public void setCaptives(int captives) {
		this.captives = captives;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/** Troops left after the losses. */
	public int getRemain() {
		// Not clamped: 100 sent and 30 lost give 70, while a loss above quantity gives a negative
		// number.
		return quantity - countingLoss;
	}
}
