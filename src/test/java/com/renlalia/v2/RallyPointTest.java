/*
 * Adds 8 of tester's militia placed in rival's city 320404 to the server troops, then opens the
 * rally point tab and recalls them. Afterwards the server must hold a march of type 16 from 320404
 * to 322003 carrying those 8, and no troop of user 1 may remain at 320404. Every troop in the
 * app's user must be in 322003, and the march tab must show a title for Brindle at 320404's
 * coordinates.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Html;
import android.view.View;

import com.renlalia.client.CityTroop;
import com.renlalia.client.WorldMapTile;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RallyPointTest extends AppTest {
	@Test
	public void theRallyPointListsTroopsAtHomeAndAwayAndRecallsThem() throws Exception {
		// 8 of tester's militia stand in rival's city
		server.state("troops").add(new ObjectMapper().readTree("{\"userID\":1,\"cityID\":322003,\"inCityID\":320404,\"troopID\":1,\"name\":\"Militia\","
				+ "\"armType\":1,\"quantity\":8,\"garrisonType\":2,\"countingLoss\":0,\"attackLevel\":0,\"defendLevel\":0}"));
		inTheCity("tester", "test123");
		CityTroopTabActivity troops = open(game, R.id.bottompanel_plus, CityTroopTabActivity.class);
		final RallyPointActivity rally = tab(troops, "player_tab", RallyPointActivity.class);
		final View content = rally.findViewById(R.id.rallpoint_content);
		// away is the loading_91 text for rival joined with the coordinates from
		// Utils.getXYString; it is found exactly once before the recall and not at all after.
		final String away = rally.getString(R.string.loading_91, "rival" + Utils.getXYString(320404));
		until(rally, () -> find(content, away).size() == 1);
		assertEquals(1, find(content, rally.getString(R.string.loading_88)).size());
		// The first view with the loading_95 text is clicked, and the dialog it opens is confirmed
		// to send the recall.
		find(content, rally.getString(R.string.loading_95)).get(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		until(rally, () -> find(content, away).isEmpty());
		// the server sends the 8 militia home and the app no longer counts them away
		JsonNode march = server.state("combats").get(0);
		assertEquals(16, march.get("marchType").asInt());
		assertEquals(320404, march.get("fromCityID").asInt());
		assertEquals(322003, march.get("toCityID").asInt());
		assertTrue(march.get("troops").asText().startsWith("1:8_"));
		for (JsonNode t : server.state("troops"))
			assertTrue(t.get("inCityID").asInt() != 320404 || t.get("userID").asInt() != 1);
		for (CityTroop t : MGameApplication.Instance().getUser_2().getCityTroop())
			assertEquals(322003, t.getInCityID().intValue());
		// the march list shows them on their way home
		final TroopMarchActivity marches = tab(troops, "march_tab", TroopMarchActivity.class);
		// The msg_56 title is built with the same underline markup and passed through
		// Html.fromHtml, so its plain text matches what the march row shows.
		final String title = Html.fromHtml(marches.getString(R.string.msg_56, "<u>Brindle", WorldMapTile.getX(320404) + "," + WorldMapTile.getY(320404) + "</u>")).toString();
		until(marches, () -> !find(marches.findViewById(R.id.rallpoint_content), title).isEmpty());
	}
}
