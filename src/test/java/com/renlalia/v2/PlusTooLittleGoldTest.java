/*
 * Lowers tester's gold on the server to 3 after the shop has opened, then tries to buy the attack
 * bonus. The purchase is refused with loading_85: gold stays at 3, no timer starts, the progress
 * dialog is gone and the defend button stays enabled.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import hy.ysg.uc.R;

public class PlusTooLittleGoldTest extends ShopTest {
	@Test
	public void aBonusWithTooLittleGoldIsRefused() throws Exception {
		inTheCity("tester", "test123");
		final plusActivity plus = openShop();
		server.user("tester").put("amount", 3); // spent elsewhere since the shop opened
		plus.findViewById(R.id.plus_btn_attack).performClick();
		until(plus, () -> plus.getString(R.string.loading_85).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, gold("tester"));
		assertEquals("", text(plus, R.id.plus_txt_attack_time));
		assertFalse(plus.progress.isShowing());
		assertTrue(plus.findViewById(R.id.plus_btn_defend).isEnabled());
	}
}
