/*
 * Drives a player with no alliance through the embassy's create screen twice. The first name ends
 * with the str_49 toast and the second with loading_09. After that, the server's second alliance
 * entry has owner 2, and user entry 1 carries that alliance's allyID. createScreen has to come
 * before found, because found types into and confirms the screen that createScreen returns, then
 * waits for the expected toast.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import hy.ysg.uc.R;

public class CreateAllyTest extends SocialTest {
	/** The embassy, as the city's building screen opens it, and its button to the create screen. */
	AllyCreateActivity createScreen() throws InterruptedException {
		// setup() runs the activity through its lifecycle; until then polls until the create
		// button is shown, and the alliance label is compared with loading_34 before that button
		// is pressed.
		final EmbassyActivity embassy = Robolectric.buildActivity(EmbassyActivity.class, new Intent(game, EmbassyActivity.class).putExtra("pointID", 25)).setup().get();
		until(embassy, () -> embassy.findViewById(R.id.embassy_create_btn).isShown());
		assertEquals(embassy.getString(R.string.loading_34), ((TextView) embassy.findViewById(R.id.embassy_my_ally)).getText().toString());
		return open(embassy, R.id.embassy_create_btn, AllyCreateActivity.class);
	}

	/**
	 * found sets the name, presses OK and blocks until the latest toast's text equals the given
	 * string resource, so a different toast keeps it waiting.
	 */
	void found(final AllyCreateActivity create, String name, int toast) throws InterruptedException {
		((EditText) create.findViewById(R.id.input_short_txt_content)).setText(name);
		create.findViewById(R.id.input_short_btn_ok).performClick();
		until(create, () -> create.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aPlayerWithoutAllianceFoundsOneAfterATakenName() throws Exception {
		inTheCity("rival", "rival123");
		AllyCreateActivity create = createScreen();
		found(create, "Vanguard", R.string.str_49);
		create.findViewById(R.id.tileinfo_btn_close).performClick();
		found(createScreen(), "Northwind", R.string.loading_09);
		// Index 1 is the second entry of the allies state, with owner 2; the next line checks that
		// user entry 1 now holds its allyID.
		assertEquals(2, server.state("allies").get(1).get("owner").asInt());
		assertEquals(server.state("allies").get(1).get("allyID").asInt(), server.state("users").get(1).get("allyID").asInt());
		final AllyActivity ally = open(game, R.id.bottompanel_allance, AllyActivity.class);
		until(ally, () -> "Northwind".equals(((TextView) ally.findViewById(R.id.ally_name)).getText().toString()));
	}
}
