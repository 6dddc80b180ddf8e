/*
 * Applies a balance scroll to a city whose wood and clay start uneven and checks that all four
 * stocks end up about equal and the scroll is used up.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.Robolectric;

import hy.ysg.uc.R;

public class BalanceTest extends WorldTest {
	@Test
	public void aBalanceScrollEvensOutTheCitysStock() throws Exception {
		// Set on the server's state before login, so the client loads the uneven stock of 1200
		// wood and 800 clay.
		ObjectNode ashford = (ObjectNode) server.state("cities").get(0);
		ashford.put("wood", 1200);
		ashford.put("clay", 800);
		inTheCity("tester", "test123");
		// as the goods screen opens it for the scroll (user goods 3, goods 20)
		final BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class,
				new Intent(game, BalanceActivity.class).putExtra("usergoodsid", 3).putExtra("goodsid", 20)).setup().get();
		until(balance, () -> balance.findViewById(R.id.balance_btnbalance) != null);
		balance.findViewById(R.id.balance_btnbalance).performClick();
		String even = ((EditText) balance.findViewById(R.id.balance_wood_count)).getText().toString();
		// Pressing balance fills the fields with the even share; wood and clay must then show the
		// same number.
		assertEquals(even, ((EditText) balance.findViewById(R.id.balance_clay_count)).getText().toString());
		balance.findViewById(R.id.balance_btnok).performClick();
		until(balance, balance::isFinishing);
		for (String r : new String[] { "wood", "clay", "iron", "food" })
			assertEquals(Integer.parseInt(even), ashford.get(r).asInt(), 2);
		for (JsonNode g : server.state("ugoods"))
			assertTrue(g.get("id").asInt() != 3);
	}
}
