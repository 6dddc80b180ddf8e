/*
 * Plain holder of screen width, height and density. The fields are primitives, so they read 0
 * rather than null until set.
 */
package com.renlalia.client;

/**
 * Size of the screen in pixels and its density.
 */
public class Screen {

	/**
	 * WorldMapTile divides the width and height by the tile size to count how many tiles fit on
	 * screen.
	 */
	private int screenWidth;
	private int screenHeight;
	private float density;

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setDensity(float density) {
		this.density = density;
	}
}
