package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.renlalia.client.WorldMapTile;

import org.junit.Test;

import hy.ysg.uc.R;

public class WorldMapTest extends WorldTest {
	@Test
	public void theMapShowsTheTilesAroundTheCityAndATappedCitysDetails() throws Exception {
		worldMap("tester", "test123");
		// the window is centred on the current city, whose tile the reply holds
		assertEquals(WorldMapView.getPointId(322003), map.getMapCellId());
		assertEquals("tester", tile(322003).getName());
		int x = WorldMapTile.getX(map.getMapCellId());
		// dragging four tiles to the left loads the window four tiles east, with the rival's city
		drag(-4 * view().mTileWidth - 10);
		// A drag of four tiles and 10 px moves the window exactly four cells east.
		assertEquals(WorldMapTile.check(x + 4), WorldMapTile.getX(map.getMapCellId()));
		tap(320404);
		final TileInfoActivity info = next(game, TileInfoActivity.class);
		until(info, () -> "Brindle".equals(((TextView) info.findViewById(R.id.titleinfo_title)).getText().toString()));
		assertEquals("rival", ((TextView) info.findViewById(R.id.tileinfo_username)).getText().toString());
		// The shown point is the tile's coordinates, (5,2) for 320404.
		assertEquals("(5,2)", ((TextView) info.findViewById(R.id.tileinfo_point)).getText().toString());
		assertEquals("60", ((TextView) info.findViewById(R.id.tileinfo_population)).getText().toString());
	}
}
