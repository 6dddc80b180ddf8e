/*
 * Sends ten militia from tester's city at tile 322003 against rival's city at 320404, starting
 * from that tile's info screen. It then checks the march the stub server recorded, the militia
 * left at home, and the entry in the march list of the troops screen.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.text.Html;

import com.renlalia.client.WorldMapTile;

import hy.ysg.uc.R;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SendTroopsTest extends AppTest {
	@Test
	public void troopsSentToATileMarchAndShowInTheMarchList() throws Exception {
		inTheCity("tester", "test123");
		// the tile screen of rival's city, opened as the world map opens it
		final TileInfoActivity info = Robolectric.buildActivity(TileInfoActivity.class,
				new Intent(game, TileInfoActivity.class).putExtra("tileID", 320404)).setup().get();
		// The screen is ready once rival's name appears in it.
		until(info, () -> !find(info, "rival").isEmpty());
		sendMilitia(info, R.id.tileinfo_btn_conquer, 10);
		// the server has the attack on its way and 30 militia left at home
		JsonNode march = server.state("combats").get(0);
		assertEquals(2, march.get("marchType").asInt());
		assertEquals(322003, march.get("fromCityID").asInt());
		assertEquals(320404, march.get("toCityID").asInt());
		assertEquals("1:10_0_0_0", march.get("troops").asText());
		// Only tester's militia in the home city are checked, and 30 is what stays after 10 of
		// them marched.
		for (JsonNode t : server.state("troops"))
			if (t.get("troopID").asInt() == 1 && t.get("cityID").asInt() == 322003) assertEquals(30, t.get("quantity").asInt());
		// the march list shows it
		final TroopMarchActivity marches = tab(open(game, R.id.bottompanel_plus, CityTroopTabActivity.class), "march_tab", TroopMarchActivity.class);
		// The expected title is msg_58 filled with the city name and the tile's x,y, wrapped in
		// underline tags. Html.fromHtml strips the tags, leaving plain text to compare with the
		// list.
		final String title = Html.fromHtml(marches.getString(R.string.msg_58, "<u>Brindle", WorldMapTile.getX(320404) + "," + WorldMapTile.getY(320404) + "</u>")).toString();
		until(marches, () -> !find(marches.findViewById(R.id.rallpoint_content), title).isEmpty());
	}
}
