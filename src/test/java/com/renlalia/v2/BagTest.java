/*
 * Uses a helmet from the bag screen through the goods screen and checks that the server puts it on
 * hero 1.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import com.renlalia.v2.drag.PropertyActivity;

import org.junit.Test;

import hy.ysg.uc.R;

public class BagTest extends AppTest {
	@Test
	public void aHelmetFromTheBagIsPutOnTheCityHero() throws Exception {
		final PropertyActivity bag = open(inTheCity("tester", "test123"), R.id.bottompanel_daoju, PropertyActivity.class);
		// Waits until both items are listed, so the bag has loaded the user's goods.
		until(bag, () -> !find(bag, "Iron Helmet").isEmpty() && !find(bag, "Ruby(2)").isEmpty());
		find(bag, "Iron Helmet").get(0).performClick();
		GoodsActivity goods = next(bag, GoodsActivity.class);
		goods.findViewById(R.id.goods_btn_use).performClick();
		// The helmet leaving the list and the server's slot becoming 1 mark the use as complete.
		until(bag, () -> find(bag, "Iron Helmet").isEmpty() && server.one("ugoods", "id", 1).get("slot").asInt() == 1);
		assertEquals(1, server.one("ugoods", "id", 1).get("_hid").asInt());
	}
}
