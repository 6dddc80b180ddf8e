/*
 * Queues an upgrade of build point 26, then cancels it from the same screen. It checks that the
 * server drops the queue entry, restores the building's status and refunds the wood. The client's
 * building, queue and top bar must follow.
 */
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
		inTheCity("tester", "test123");
		UpgradeActivity up = upgradeScreen(26);
		up.findViewById(R.id.upgrade_button_up).performClick();
		until(up, up::isFinishing);
		JsonNode city = server.one("cities", "tileID", 322003);
		// The upgrade's cost has been taken from the city's wood.
		assertTrue(city.get("wood").asInt() < 900);
		// the building is being upgraded: its screen offers the cancel
		UpgradeActivity again = upgradeScreen(26);
		assertEquals(View.VISIBLE, again.findViewById(R.id.upgrade_button_up_cancel).getVisibility());
		again.findViewById(R.id.upgrade_button_up_cancel).performClick();
		until(again, again::isFinishing);
		assertNull(server.one("bq", "pointID", 26));
		assertEquals(1, server.one("builds", "pointID", 26).get("status").asInt());
		// The refund brings wood back above 990, which the queued cost had lowered below 900.
		assertTrue(city.get("wood").asInt() > 990);
		assertEquals(1, MGameApplication.Instance().getUser_2().getBuild(26).getStatus().intValue());
		assertTrue(game.getShowQueue().isEmpty());
		// The top bar must show the server's wood within 2, since the stock grows during the wait.
		shows(R.id.topbar_wood_txt, () -> city.get("wood").asInt());
	}
}
