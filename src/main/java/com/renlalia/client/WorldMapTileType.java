package com.renlalia.client;

/**
 * Ground type of a world map tile (WorldMapInfo.s) to the name of its image in GameResource.
 */
public class WorldMapTileType {

	public static String getTileImage(int type) {
		// Ground types 10-14 have images of their own. Type 1 has its own tile, and every other
		// type falls back to the plain background.
		if (type >= 10 && type <= 14) return "caodi" + type + ".png";
		if (type == 1) return "tile_m1";
		return "tile_bg";
	}
}
