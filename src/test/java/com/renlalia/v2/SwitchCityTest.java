/*
 * Picks tester's second city, Millbrook at tile 324411, from the city list, and checks that the
 * top bar, the city view's buildings and the server's current-city field all switch to it.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import hy.ysg.uc.R;

public class SwitchCityTest extends CityTest {
	@Test
	public void tappingTheSecondCityOfTheListShowsIt() throws Exception {
		inTheCity("tester", "test123");
		CityListActivity cities = tab(open(game, R.id.bottompanel_citys, PlaceTabActivity.class), "cities", CityListActivity.class);
		ListView list = (ListView) cities.findViewById(R.id.citylist_items);
		list.performItemClick(null, 1, 1); // Millbrook
		// the top bar shows its name and stock, the city view its buildings, and the server its choice
		TextView name = (TextView) game.findViewById(R.id.topbar_city_name);
		until(game, () -> name.getText().toString().equals("Millbrook"));
		shows(R.id.topbar_wood_txt, () -> server.one("cities", "tileID", 324411).get("wood").asInt());
		// Slot 26 of CityView's static build map must now hold a building on the new city's tile.
		assertEquals(324411, CityView.buildMap.get(26).build.getTileID().intValue());
		// The server records the choice some time after the tap, so the user's currentCity is
		// polled.
		until(game, () -> server.one("users", "userID", 1).get("currentCity").asInt() == 324411);
	}
}
