/*
 * Drags the world map, opens tile 320404, marks it as a favourite and checks the server's favs
 * list. It then builds the marks screen directly, waits for its one row, clicks it and waits for
 * the map to centre on the same tile.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import hy.ysg.uc.R;

public class FavouritePlaceTest extends WorldTest {
	@Test
	public void aFavouritePlaceIsListedAndLeadsBackToTheMap() throws Exception {
		worldMap("tester", "test123");
		// The offset scales with view().mTileWidth, so it is four tiles and 10 pixels whatever the
		// tile size.
		drag(-4 * view().mTileWidth - 10);
		tap(320404);
		final TileInfoActivity info = next(game, TileInfoActivity.class);
		// The favourite button is pressed only once it is enabled and the owner name reads rival,
		// so the tile info has finished loading.
		until(info, () -> info.findViewById(R.id.tileinfo_btn_favorite).isEnabled() && "rival".equals(
				((TextView) info.findViewById(R.id.tileinfo_username)).getText().toString()));
		info.findViewById(R.id.tileinfo_btn_favorite).performClick();
		until(info, info::isFinishing);
		assertEquals(320404, server.state("favs").get(0).get("tileID").asInt());

		// the "marks" tab of the places screen (bottom panel), whose tab content Robolectric does not start
		final MarkListActivity marks = Robolectric.buildActivity(MarkListActivity.class, new Intent(game, MarkListActivity.class)).setup().get();
		final ListView list = (ListView) marks.findViewById(R.id.marklist_items);
		until(marks, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && list.getAdapter().getItem(0) != null);
		// The row's map key city_point_point holds the formatted coordinates of tile 320404.
		assertEquals("(5,2)", ((Map<?, ?>) list.getAdapter().getItem(0)).get("city_point_point"));
		list.performItemClick(null, 0, 0);
		// the map jumps to the place
		until(game, () -> loaded() && map.getMapCellId() == WorldMapView.getPointId(320404));
		assertEquals("Brindle", tile(320404).getDname());
	}
}
