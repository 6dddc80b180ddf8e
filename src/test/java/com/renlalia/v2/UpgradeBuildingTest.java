package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.renlalia.v2.application.MGameApplication;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;

import hy.ysg.uc.R;

public class UpgradeBuildingTest extends CityTest {
	@Test
	public void upgradingTheMainBuildingQueuesItAndSpendsTheCost() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		GameSceneActivity game = next(logIn("tester", "test123"), GameSceneActivity.class);
		tap(city(game), 26); // the main building, level 3
		UpgradeActivity up = tab(next(game, BuildTabActivity.class), "upgrade", UpgradeActivity.class);
		until(up, () -> up.findViewById(R.id.upgrade_button_up).isEnabled());
		up.findViewById(R.id.upgrade_button_up).performClick();
		until(up, up::isFinishing);
		ObjectNode q = server.rows("bq", "pointID", 26).get(0), city = server.rows("cities", "tileID", 320801).get(0);
		assertEquals(4, q.get("level").asInt());
		assertTrue(city.get("wood").asInt() < 900);
		assertTrue(game.getShowQueue().get(0)[0].toString().contains("3>4"));
		TextView wood = (TextView) game.findViewById(R.id.topbar_wood_txt);
		until(game, () -> Math.abs(Integer.parseInt(wood.getText().toString()) - city.get("wood").asInt()) <= 2);
		assertEquals(2, MGameApplication.Instance().getUser_2().getBuild(26).getStatus().intValue());
	}
}
