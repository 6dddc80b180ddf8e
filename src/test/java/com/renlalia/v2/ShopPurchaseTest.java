/*
 * Buys one gem in the VIP shop and checks that its price comes off tester's gold on the server and
 * that the bag then holds one more ruby.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import com.renlalia.v2.drag.PropertyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hy.ysg.uc.R;

public class ShopPurchaseTest extends ShopTest {
	@Test
	public void aBoughtGemCostsGoldAndLiesInTheBag() throws Exception {
		inTheCity("tester", "test123");
		final plusActivity plus = openShop();
		plus.findViewById(R.id.plus_btn_stone).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // one stone, 2 gold
		until(plus, () -> plus.getString(R.string.t_49).equals(ShadowToast.getTextOfLatestToast()));
		// 498 is 500 less the stone's price of 2; gold() reads the user's amount field on the
		// server.
		assertEquals(498, gold("tester"));
		final PropertyActivity bag = open(game, R.id.bottompanel_daoju, PropertyActivity.class);
		until(bag, () -> !find(bag, "Ruby(3)").isEmpty()); // the two rubies tester had, and the new one
	}
}
