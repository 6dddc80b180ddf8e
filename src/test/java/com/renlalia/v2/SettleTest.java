package com.renlalia.v2;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import hy.ysg.uc.R;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SettleTest extends CityTest {
	@Test
	public void settlersTakeTheirResourcesOffTheStock() throws Exception {
		// This many culture points let the build-city button turn on.
		server.user("tester").put("culturePoints", 100000);
		inTheCity("tester", "test123");
		// an open tile beside tester's city, opened as the world map opens it
		final TileInfoActivity info = Robolectric.buildActivity(TileInfoActivity.class,
				new Intent(game, TileInfoActivity.class).putExtra("tileID", 322005)).setup().get();
		// The button turns on only after the tile has loaded.
		until(info, () -> info.findViewById(R.id.tileinfo_btn_buildcity).isEnabled());
		info.findViewById(R.id.tileinfo_btn_buildcity).performClick();
		final SendTroopsConfirmActivity confirm = next(info, SendTroopsConfirmActivity.class);
		confirm.findViewById(R.id.send_troops_send).performClick();
		until(confirm, confirm::isFinishing);
		// the server took 750 of each for the new city, and the top bar shows what is left
		final JsonNode city = server.state("cities").get(0);
		// 1000 - 750 + 5 = 255 wood at most, with 5 of slack.
		assertTrue(city.get("wood").asInt() <= 1000 - 750 + 5);
		shows(R.id.topbar_wood_txt, () -> city.get("wood").asInt());
	}
}
