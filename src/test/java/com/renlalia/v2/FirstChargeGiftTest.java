/*
 * Opens the shop's first-charge gift screen and presses its get button. It expects the t_139
 * toast, the screen to finish, and no further activity to be started from the application.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import hy.ysg.uc.R;

public class FirstChargeGiftTest extends ShopTest {
	@Test
	public void theFirstChargeGiftWaitsForARecharge() throws Exception {
		inTheCity("tester", "test123");
		final plusActivity shop = openShop();
		until(shop, () -> shop.findViewById(R.id.plus_btn_firstcharge).getVisibility() == View.VISIBLE);
		final firstchargeActivity gift = open(shop, R.id.plus_btn_firstcharge, firstchargeActivity.class);
		gift.findViewById(R.id.first_gift_btn_get).performClick();
		until(gift, () -> gift.getString(R.string.t_139).equals(ShadowToast.getTextOfLatestToast()) && gift.isFinishing());
		// A null next started activity means that pressing get opened no other screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
