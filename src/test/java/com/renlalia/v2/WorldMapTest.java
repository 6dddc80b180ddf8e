package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import com.renlalia.client.WorldMapTile;

import org.junit.Test;

public class WorldMapTest extends WorldTest {
	@Test
	public void thePlaceButtonShowsTheMapAroundTheCityAndADragLoadsMore() throws Exception {
		worldMap("tester", "test123");
		// the window is centred on the current city, whose tile the reply holds
		assertEquals(WorldMapView.getPointId(320801), map.getMapCellId());
		assertEquals("Ashford", tile(320801).getDname());
		assertEquals("tester", tile(320801).getName());
		int x = WorldMapTile.getX(map.getMapCellId());
		// dragging four tiles to the left loads the window four tiles east, with the rival's city
		drag(-4 * view().mTileWidth - 10);
		assertEquals(WorldMapTile.check(x + 4), WorldMapTile.getX(map.getMapCellId()));
		assertEquals("Brindle", tile(319202).getDname());
	}
}
