package com.renlalia.client;

import java.util.ArrayList;

/**
 * An NPC city and the troops in it (getnpccity).
 */
public class NPCCity {
	private ArrayList<CityTroop> troops;

	/**
	 * Returns the stored list itself, so changes through it show here too.
	 */
	public ArrayList<CityTroop> getTroops() {
		return troops;
	}

	public void setTroops(ArrayList<CityTroop> troops) {
		this.troops = troops;
	}
}
