package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.renlalia.v2.application.MGameApplication;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

import hy.ysg.uc.R;

public class CancelUpgradeTest extends CityTest {
	@Test
	public void cancellingAQueuedUpgradeRefundsItsCost() throws Exception {
		GameSceneActivity game = next(logIn("tester", "test123"), GameSceneActivity.class);
		UpgradeActivity up = upgradeScreen(game, 26);
		up.findViewById(R.id.upgrade_button_up).performClick();
		until(up, up::isFinishing);
		JsonNode city = entry("cities", "tileID", 322003);
		assertTrue(city.get("wood").asInt() < 900);
		// the building is being upgraded: its screen offers the cancel
		UpgradeActivity again = upgradeScreen(game, 26);
		assertEquals(View.VISIBLE, again.findViewById(R.id.upgrade_button_up_cancel).getVisibility());
		again.findViewById(R.id.upgrade_button_up_cancel).performClick();
		until(again, again::isFinishing);
		assertNull(entry("bq", "pointID", 26));
		assertEquals(1, entry("builds", "pointID", 26).get("status").asInt());
		assertTrue(city.get("wood").asInt() > 990);
		assertEquals(1, MGameApplication.Instance().getUser_2().getBuild(26).getStatus().intValue());
		assertTrue(game.getShowQueue().isEmpty());
		shows(game, R.id.topbar_wood_txt, () -> city.get("wood").asInt());
	}
}
