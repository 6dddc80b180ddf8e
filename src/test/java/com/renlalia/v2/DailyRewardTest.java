/*
 * Flips three cards on the daily reward screen and checks the first card's label and the screen
 * title. It then closes the screen and waits for the server to mark user 1 rewarded and to credit
 * gold and wood.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import hy.ysg.uc.R;

public class DailyRewardTest extends CityTest {
	@Test
	public void flippedCardsShowTheirRewardsAndTheServerGivesThem() throws Exception {
		inTheCity("tester", "test123");
		EarthDoActivity flop = open(game, R.id.bottompanel_libao, EarthDoActivity.class);
		ViewGroup cards = (ViewGroup) flop.findViewById(R.id.qb_gv);
		for (int i : new int[] { 0, 3, 8 }) // the stand-in's cards there: 1 gold, 2000 wood, VIP
			cards.getChildAt(i).findViewById(R.id.lay_out).performClick();
		TextView first = (TextView) cards.getChildAt(0).findViewById(R.id.qa_actionItem_name);
		// until waits for card 0's label, formatted from str_1 with 1, before the title is read,
		// so the flips have been answered by then.
		until(flop, () -> first.getText().toString().equals(flop.getString(R.string.str_1, 1)));
		assertEquals(flop.getString(R.string.str_10, 0), ((TextView) flop.findViewById(R.id.title)).getText().toString());
		flop.findViewById(R.id.close).performClick();
		until(flop, flop::isFinishing);
		// Gold and wood are read only after _rewarded appears on user 1, so they are compared once
		// the claim has been handled.
		until(game, () -> server.one("users", "userID", 1).has("_rewarded"));
		assertEquals(501, server.one("users", "userID", 1).get("amount").asInt());
		assertEquals(1200, server.one("cities", "tileID", 322003).get("wood").asInt()); // the 2000 wood fill the warehouse
	}
}
