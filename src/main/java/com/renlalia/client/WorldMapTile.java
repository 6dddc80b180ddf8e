package com.renlalia.client;

import android.content.Context;

import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.v2.application.MGameApplication;

import java.util.ArrayList;

/**
 * World map model: tile id and coordinate maths of the wrapping map, the visible window
 * (origin cell, tile size) and the tiles of the last "map" reply.
 * <p>
 * Tile ids run row by row from (min, max) at id 1: id = COUNT * (MAX + 1 - y) + x - MAX, with
 * x and y in MIN..MAX (big map -400..401, mini map -19..20). Request: "/map2 cellId cols rows";
 * reply: a JSON array of rows of WorldMapInfo, the first row at the origin's y going down, each
 * row from the origin's x to the right.
 */
public class WorldMapTile {

	/** Set for cross-battlefield servers, which have the small map. */
	public static boolean isMiniMap = false;

	private int mapCellId;
	private int tileWidth;
	private int tileHeight;
	private ArrayList<ArrayList<WorldMapInfo>> worldMap;

	/** Requests go out through Orderbroadcast, which uses the application's client. */
	public WorldMapTile(Client client) {
	}

	/**
	 * Read on every coordinate call, so an id computed before isMiniMap changes maps to a
	 * different x,y afterwards.
	 */
	private static int max() {
		return isMiniMap ? 20 : 401;
	}

	private static int count() {
		return isMiniMap ? 40 : 802;
	}

	/** Wraps a coordinate that left the map by less than one width. */
	public static int check(int location) {
		// The valid range is max - count + 1 .. max (-400..401 on the big map). Example: 402
		// becomes -400 and -401 becomes 401. Values more than one width out stay out of range.
		if (location > max()) {
			location -= count();
		} else if (location < max() - count() + 1) {
			location += count();
		}
		return location;
	}

	/**
	 * Example on the big map: id 1 gives 1 - 401 = -400. Id 802 gives 0 - 401 = -401, which wraps
	 * to 401.
	 */
	public static int getX(int id) {
		return check(id % count() - max());
	}

	/**
	 * (id - x) / count is (max + 1 - y) - max/count, and max/count is 0.5 on both maps, so ceil
	 * restores the whole part. Example: id 1, x -400: 401/802 rounds up to 1, so y is 401.
	 */
	public static int getY(int id) {
		return check((int) (max() + 1 - Math.ceil((id - getX(id)) / (double) count())));
	}

	/**
	 * Example: (-400, 401) gives 802 * 1 - 400 - 401 = 1, the first id.
	 */
	public static int getID(int x, int y) {
		return count() * (max() + 1 - check(y)) + check(x) - max();
	}

	public void setSize(int tileWidth, int tileHeight) {
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
	}

	/** Tiles across the screen. */
	public float getCellCountX() {
		// Call setSize first. With a tile width of 0 the float division gives Infinity.
		return MGameApplication.Instance().getScreen().getScreenWidth() / (float) tileWidth;
	}

	/** Rows down the screen; rows are staggered, half a tile high each. */
	public float getCellCountY() {
		return MGameApplication.Instance().getScreen().getScreenHeight() / (tileHeight / 2f);
	}

	public int getMapCellId() {
		return mapCellId;
	}

	public void setMapCellId(int mapCellId) {
		this.mapCellId = mapCellId;
	}

	/** Asks the server for the window at cellId; the reply comes to ctx as message eventCode. */
	public void queryMap(Context ctx, int cellId, int eventCode) {
		// Both counts are rounded up and then increased by one, so a partly shown tile at each
		// edge is still sent.
		int cols = (int) Math.ceil(getCellCountX()) + 1;
		int rows = (int) Math.ceil(getCellCountY()) + 1;
		Orderbroadcast.sendCommand(ctx, eventCode, "map2", cellId, cols, rows);
	}

	@SuppressWarnings("unchecked")
	public void processJSONToModel(String json) {
		worldMap = (ArrayList<ArrayList<WorldMapInfo>>) JsonParseUtil.parse(json, WorldMapInfo.class);
	}

	public ArrayList<ArrayList<WorldMapInfo>> getWorldMap() {
		return worldMap;
	}
}
