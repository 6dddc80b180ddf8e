package com.renlalia.v2.drag;

/**
 * An item placed in the workspace: its type and the screen and cell it sits in.
 */
public class ItemInfo {
	public int itemType;
	/**
	 * screen is the index of the Workspace child; cellX and cellY give the cell within it.
	 */
	public int screen;
	public int cellX;
	public int cellY;
}
