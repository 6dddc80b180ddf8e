/*
 * Adds an item with goodsId 23 to the server's ugoods before login, opens tile 322004 on the world
 * map, and moves the city there through the confirm dialog and the move screen. Afterwards the
 * server city, the app's current city and the map centre must all be 322004. goodsId 23 must also
 * be gone from both the server and the app's cached goods.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.renlalia.client.UserGoods;
import com.renlalia.utils.CacheMgr;
import com.renlalia.v2.application.MGameApplication;

import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import hy.ysg.uc.R;

public class MoveCityTest extends WorldTest {
	@Test
	public void aBeaconMovesTheCityToTheTappedLand() throws Exception {
		// The item is added before worldMap logs in, so it is there when the app loads the user's
		// goods.
		server.state("ugoods").add(new ObjectMapper().readTree(
				"{\"id\":4,\"_uid\":1,\"goodsId\":23,\"amount\":1,\"durability\":0,\"gem\":0,\"pos\":4,\"skill\":0,\"slot\":0,\"_hid\":0}"));
		worldMap("tester", "test123");
		tap(322004);
		final TileInfoActivity info = next(game, TileInfoActivity.class);
		until(info, () -> info.findViewById(R.id.tileinfo_wasteland_action).isShown());
		info.findViewById(R.id.tileinfo_btn_fly).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		final MoveCityActivity move = next(info, MoveCityActivity.class);
		move.findViewById(R.id.move_city_btn_go).performClick();
		until(move, move::isFinishing);
		// the city stands on the new tile, the beacon is used up, and the map shows the city there
		assertEquals(322004, server.state("cities").get(0).get("tileID").asInt());
		assertEquals(322004, MGameApplication.Instance().getUser_2().getCurrentCity());
		until(game, () -> loaded() && map.getMapCellId() == WorldMapView.getPointId(322004));
		assertEquals("Ashford", tile(322004).getDname());
		for (JsonNode g : server.state("ugoods"))
			assertNotEquals(23, g.get("goodsId").asInt());
		// The client cache is checked as well, so an item left on the app fails the test even if
		// the server removed it.
		for (UserGoods g : (ArrayList<UserGoods>) CacheMgr.getCache("_user_goods", false))
			assertNotEquals(23, g.getGoodsId().intValue());
	}
}
