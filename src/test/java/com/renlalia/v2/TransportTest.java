/*
 * Sends 300 wood from tester's city to rival's city through the marketplace, reached from the
 * world map. The population is raised first so the market serves tester, and the map is dragged to
 * bring rival's tile into view. The test then checks the trade the stub server recorded and the
 * stock left in the app and on the server.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.renlalia.v2.application.MGameApplication;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;

import hy.ysg.uc.R;

public class TransportTest extends WorldTest {
	@Test
	public void merchantsTakeWoodToAnotherPlayersCity() throws Exception {
		// the marketplace serves players of more than 240 population
		((ObjectNode) server.state("cities").get(0)).put("population", 300);
		worldMap("tester", "test123");
		// The drag covers four tile widths and 10 pixels more, so it passes the fourth tile's edge
		// and shifts the window four tiles, bringing tile 320404 into view.
		drag(-4 * view().mTileWidth - 10);
		tap(320404);
		final TileInfoActivity info = next(game, TileInfoActivity.class);
		until(info, () -> "rival".equals(((TextView) info.findViewById(R.id.tileinfo_username)).getText().toString()));
		info.findViewById(R.id.tileinfo_btn_transport).performClick();
		final MarketPlaceActivity market = next(info, MarketPlaceActivity.class);
		final TextView merchants = (TextView) market.findViewById(R.id.total_businessman);
		// The one merchant shown is enough to carry the 300 wood.
		until(market, () -> "1".equals(merchants.getText().toString()));
		EditText wood = (EditText) market.findViewById(R.id.market_wood_count);
		wood.requestFocus();
		wood.setText("300");
		market.findViewById(R.id.market_place_send).performClick();
		until(market, market::isFinishing);
		JsonNode trade = server.state("trades").get(0);
		assertEquals(320404, trade.get("toCityID").asInt());
		assertEquals(300, trade.get("wood").asInt());
		assertEquals(1, trade.get("merchants").asInt());
		// the city's stock, refreshed after the transport, is 300 lower (and a little production)
		until(game, () -> MGameApplication.Instance().getUser_2().getCityInfo().getWood() < 750);
		assertTrue(server.state("cities").get(0).get("wood").asInt() < 750);
	}
}
