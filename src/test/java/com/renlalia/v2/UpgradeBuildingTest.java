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
		inTheCity("tester", "test123");
		upgradeScreen(1); // a resource field's tab opens too (a clay pit, level 1)
		UpgradeActivity up = upgradeScreen(26); // the main building, level 3
		up.findViewById(R.id.upgrade_button_up).performClick();
		until(up, up::isFinishing);
		// the server queued level 4 and took its cost; the scene lists the job and shows the stock left
		JsonNode city = server.one("cities", "tileID", 322003);
		// The job for slot 26 is queued at the next level, 4.
		assertEquals(4, server.one("bq", "pointID", 26).get("level").asInt());
		// Only a bound is checked; the exact cost is not pinned.
		assertTrue(city.get("wood").asInt() < 900);
		// The queue's label holds the level step as "3>4".
		assertTrue(game.getShowQueue().get(0)[0].toString().contains("3>4"));
		// The app's own record of slot 26 must hold status 2 after the upgrade.
		assertEquals(2, MGameApplication.Instance().getUser_2().getBuild(26).getStatus().intValue());
		shows(R.id.topbar_wood_txt, () -> city.get("wood").asInt());
	}
}
