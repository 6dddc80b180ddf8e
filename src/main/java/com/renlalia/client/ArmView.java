package com.renlalia.client;

/**
 * A troop type as the barracks lists show it: an Arm whose id and name they read as armId and armName.
 */
public class ArmView extends Arm {
	/**
	 * Reads and writes go through Arm's getID and setID, so both names share one value.
	 */
	public Integer getArmId() {
		return getID();
	}

	public void setArmId(Integer armId) {
		setID(armId);
	}

	public String getArmName() {
		return getName();
	}

	public void setArmName(String armName) {
		setName(armName);
	}
}
