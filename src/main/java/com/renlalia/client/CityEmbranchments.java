/*
 * Id and name of one city founded from the current city, filled through its setters.
 */
package com.renlalia.client;

/**
 * A city founded from this city (getembranchments).
 */
public class CityEmbranchments {
	private Integer cityID;
	private String name;

	public Integer getCityID() {
		return cityID;
	}

	public void setCityID(Integer cityID) {
		this.cityID = cityID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
