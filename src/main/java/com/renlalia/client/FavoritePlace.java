package com.renlalia.client;

/**
 * A marked place on the world map (favplaces).
 */
public class FavoritePlace {
	/**
	 * The tile the mark points at; name is its label.
	 */
	private Integer tileID;
	private String name;

	public Integer getTileID() {
		return tileID;
	}

	public void setTileID(Integer tileID) {
		this.tileID = tileID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
