/*
 * Sends 300 wood from tester's marketplace to (2,-3) and checks that the server records one trade
 * to city 324411 carrying that wood.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import hy.ysg.uc.R;

public class NewbieTransportTest extends CityTest {
	@Test
	public void aNewbieSendsWoodToItsOwnSecondCity() throws Exception {
		// tester under protection (newbie), above the marketplace's 240 population; its second city, Millbrook, is at (2,-3)
		server.user("tester").put("status", 2);
		// Population is raised to 300 in the server state before login, so the app reads it
		// together with the city.
		server.one("cities", "tileID", 322003).put("population", 300);
		inTheCity("tester", "test123");
		final MarketPlaceActivity market = tab(tap(27, BuildTabActivity.class), "buildInfo", MarketPlaceActivity.class);
		// The form is filled only once the merchant count shows 1.
		until(market, () -> "1".equals(((TextView) market.findViewById(R.id.total_businessman)).getText().toString()));
		((EditText) market.findViewById(R.id.market_place_x)).setText("2");
		((EditText) market.findViewById(R.id.market_place_y)).setText("-3");
		EditText wood = (EditText) market.findViewById(R.id.market_wood_count);
		wood.requestFocus();
		wood.setText("300");
		market.findViewById(R.id.market_place_send).performClick();
		until(market, () -> server.state("trades").size() == 1);
		// The coordinates (2,-3) resolve to city 324411.
		assertEquals(324411, server.state("trades").get(0).get("toCityID").asInt());
		assertEquals(300, server.state("trades").get(0).get("wood").asInt());
	}
}
