package com.renlalia.v2;

import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.renlalia.client.WorldMapInfo;
import com.renlalia.client.WorldMapTile;
import com.renlalia.v2.application.MGameApplication;

import java.util.ArrayList;

import hy.ysg.uc.R;

/** Helpers for the world-map tests: the map scene, drags and taps on its tiles. */
public abstract class WorldTest extends AppTest {
	/**
	 * Set by worldMap; null until then.
	 */
	WorldMapTile map;

	/** Logs in and switches the scene to the world map with the bottom panel's place button. */
	GameSceneActivity worldMap(String user, String password) throws InterruptedException {
		inTheCity(user, password);
		map = MGameApplication.Instance().getWorldMapTile();
		game.findViewById(R.id.bottompanel_place).performClick();
		until(game, this::loaded);
		return game;
	}

	WorldMapView view() {
		// The map view is the first child of the world_view container.
		return (WorldMapView) ((ViewGroup) game.findViewById(R.id.world_view)).getChildAt(0);
	}

	/** The tiles of the last reply are those of the window at the map cell id. */
	boolean loaded() {
		ArrayList<ArrayList<WorldMapInfo>> m = map.getWorldMap();
		// Loaded when the first tile of the reply is the map cell id and the world view is
		// showing.
		return m != null && m.get(0).get(0).getP() == map.getMapCellId() && game.getCurrentView() == GameSceneActivity.VIEW_WORLD;
	}

	WorldMapInfo tile(int p) {
		for (ArrayList<WorldMapInfo> row : map.getWorldMap())
			for (WorldMapInfo i : row)
				if (i.getP() == p) return i;
		return null;
	}

	void touch(int action, long down, float x, float y) {
		// Every event of a gesture shares the down time, and its event time is now.
		view().onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** Drags the map by dx pixels and waits until the window that moved in is loaded. */
	void drag(float dx) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, 200, 200);
		// The move and the up end at the same point, so the drag ends where it moved to.
		touch(MotionEvent.ACTION_MOVE, t, 200 + dx, 200);
		touch(MotionEvent.ACTION_UP, t, 200 + dx, 200);
		// Truncates towards zero: -4 widths - 10 gives 4 cells, and a leftward drag moves the
		// window east.
		final int cells = (int) (-dx / view().mTileWidth), o = map.getMapCellId();
		// Waits for the window at the new x on the same row.
		until(game, () -> loaded() && map.getMapCellId() == WorldMapTile.getID(WorldMapTile.getX(o) + cells, WorldMapTile.getY(o)));
	}

	/** Taps the middle of a tile: rows are half a tile apart, and odd rows sit half a tile right. */
	void tap(int p) {
		// The tile must be in the loaded window, or the tap would miss it.
		assertNotNull(tile(p));
		WorldMapView v = view();
		int o = map.getMapCellId();
		float x = v.mTileDrawOffsetX + WorldMapTile.check(WorldMapTile.getX(p) - WorldMapTile.getX(o)) * v.mTileWidth
				+ ((WorldMapTile.getY(p) & 1) == 0 ? 0 : v.mTileWidth / 2f);
		// A row 2 below the origin's sits one tile height further down.
		float y = v.mTileDrawOffsetY + WorldMapTile.check(WorldMapTile.getY(o) - WorldMapTile.getY(p)) * v.mTileHeight / 2f;
		long t = SystemClock.uptimeMillis();
		// Down and up at one point, with no move between, make a tap rather than a drag.
		touch(MotionEvent.ACTION_DOWN, t, x, y);
		touch(MotionEvent.ACTION_UP, t, x, y);
	}
}
