package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renlalia.v2.application.MGameApplication;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

import hy.ysg.uc.R;

public class UpgradeBuildingTest extends CityTest {
	@Test
	public void upgradingTheMainBuildingQueuesItAndSpendsTheCost() throws Exception {
		GameSceneActivity game = next(logIn("tester", "test123"), GameSceneActivity.class);
		UpgradeActivity up = upgradeScreen(game, 26); // the main building, level 3
		up.findViewById(R.id.upgrade_button_up).performClick();
		until(up, up::isFinishing);
		// the server queued level 4 and took its cost; the scene lists the job and shows the stock left
		JsonNode city = entry("cities", "tileID", 322003);
		assertEquals(4, entry("bq", "pointID", 26).get("level").asInt());
		assertTrue(city.get("wood").asInt() < 900);
		assertTrue(game.getShowQueue().get(0)[0].toString().contains("3>4"));
		assertEquals(2, MGameApplication.Instance().getUser_2().getBuild(26).getStatus().intValue());
		shows(game, R.id.topbar_wood_txt, () -> city.get("wood").asInt());
	}
}
