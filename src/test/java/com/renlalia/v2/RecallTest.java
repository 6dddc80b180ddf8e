package com.renlalia.v2;

import android.text.Html;

import com.renlalia.client.WorldMapTile;

import hy.ysg.uc.R;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RecallTest extends AppTest {
	@Test
	public void recalledTroopsShowInTheMarchList() throws Exception {
		// 8 of tester's militia stand in rival's city
		server.state("troops").add(new ObjectMapper().readTree("{\"userID\":1,\"cityID\":322003,\"inCityID\":320404,\"troopID\":1,\"name\":\"Militia\","
				+ "\"armType\":1,\"quantity\":8,\"garrisonType\":2,\"countingLoss\":0,\"attackLevel\":0,\"defendLevel\":0}"));
		inTheCity("tester", "test123");
		CityTroopTabActivity troops = open(game, R.id.bottompanel_plus, CityTroopTabActivity.class);
		final RallyPointActivity rally = tab(troops, "player_tab", RallyPointActivity.class);
		until(rally, () -> !find(rally, rally.getString(R.string.loading_95)).isEmpty());
		find(rally, rally.getString(R.string.loading_95)).get(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		until(rally, () -> !rally.progress.isShowing());
		// the march list shows them on their way home
		final TroopMarchActivity marches = tab(troops, "march_tab", TroopMarchActivity.class);
		final String title = Html.fromHtml(marches.getString(R.string.msg_56, "<u>Brindle", WorldMapTile.getX(320404) + "," + WorldMapTile.getY(320404) + "</u>")).toString();
		until(marches, () -> !find(marches.findViewById(R.id.rallpoint_content), title).isEmpty());
	}
}
