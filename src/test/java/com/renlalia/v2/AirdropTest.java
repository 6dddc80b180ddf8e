package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import hy.ysg.uc.R;

public class AirdropTest extends CityTest {
	@Test
	public void theDailyAirdropsAddResourcesUntilNoneIsLeft() throws Exception {
		GameSceneActivity game = next(logIn("tester", "test123"), GameSceneActivity.class);
		until(game, () -> AirResourceActivity.total == 3); // the scene asked how many airdrops are left
		game.findViewById(R.id.bottompanel_kt).performClick();
		AirResourceActivity air = next(game, AirResourceActivity.class);
		for (int i = 1; i <= 3; i++) {
			air.findViewById(R.id.air_accept).performClick();
			// the drop would pass the warehouse's capacity: the screen asks first
			ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
			String text = air.getString(R.string.msg_180, i, 3);
			until(air, () -> ((TextView) air.findViewById(R.id.air_times)).getText().toString().equals(text));
		}
		assertFalse(air.findViewById(R.id.air_accept).isEnabled());
		assertEquals(3, entry("users", "userID", 1).get("_air").asInt());
		assertTrue(entry("cities", "tileID", 322003).get("wood").asInt() >= 2500);
	}
}
