package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import hy.ysg.uc.R;

public class AirdropTest extends CityTest {
	@Test
	public void theDailyAirdropsAddResourcesUntilNoneIsLeft() throws Exception {
		inTheCity("tester", "test123");
		until(game, () -> AirResourceActivity.total == 3); // the scene asked how many airdrops are left
		AirResourceActivity air = open(game, R.id.bottompanel_kt, AirResourceActivity.class);
		// Three airdrops are available, and each needs the capacity confirmation.
		for (int i = 1; i <= 3; i++) {
			air.findViewById(R.id.air_accept).performClick();
			// the drop would pass the warehouse's capacity: the screen asks first
			ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
			// The counter reads i of 3 once the server has answered.
			String text = air.getString(R.string.msg_180, i, 3);
			until(air, () -> ((TextView) air.findViewById(R.id.air_times)).getText().toString().equals(text));
		}
		// After the third drop none is left, so the button is disabled.
		assertFalse(air.findViewById(R.id.air_accept).isEnabled());
		// The server counted all three drops.
		assertEquals(3, server.one("users", "userID", 1).get("_air").asInt());
		assertEquals(1200, server.one("cities", "tileID", 322003).get("wood").asInt()); // filled up to the warehouse's capacity
	}
}
