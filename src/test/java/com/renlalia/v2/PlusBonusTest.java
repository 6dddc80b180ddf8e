/*
 * Buys the attack bonus in the shop and checks that gold falls from 500 to 495, both in the title
 * and on the server. It also checks that the attack timer starts just under 24 hours and that the
 * defend timer stays empty.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import hy.ysg.uc.R;

public class PlusBonusTest extends ShopTest {
	@Test
	public void anAttackBonusCostsGoldAndShowsItsTime() throws Exception {
		inTheCity("tester", "test123");
		final plusActivity plus = openShop();
		assertEquals(plus.getString(R.string.loading_83, 500), text(plus, R.id.plus_title));
		assertEquals("", text(plus, R.id.plus_txt_attack_time));
		plus.findViewById(R.id.plus_btn_attack).performClick();
		until(plus, () -> text(plus, R.id.plus_txt_attack_time).startsWith("23:59:"));
		assertEquals(plus.getString(R.string.loading_83, 495), text(plus, R.id.plus_title));
		assertEquals(495, gold("tester"));
		assertEquals("", text(plus, R.id.plus_txt_defend_time));
	}
}
