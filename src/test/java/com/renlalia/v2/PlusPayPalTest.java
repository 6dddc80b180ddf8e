/*
 * Sets pay_code to 3 in the client's properties before the shop opens. It then checks that the
 * PayPal box and button are visible and that the button starts PayPalPayActivity.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.renlalia.client.MConsCalculate;

import org.junit.Test;

import hy.ysg.uc.R;

public class PlusPayPalTest extends ShopTest {
	@Test
	public void aPayPalBuildOffersPayPalAndOpensItsScreen() throws Exception {
		inTheCity("tester", "test123");
		// This must be in place before openShop, because visibility is checked right after
		// opening.
		MConsCalculate.propertiesMap.put("pay_code", "3"); // as in a PayPal build
		final plusActivity plus = openShop();
		assertEquals(View.VISIBLE, plus.findViewById(R.id.plus_paypalbox).getVisibility());
		assertEquals(View.VISIBLE, plus.findViewById(R.id.plus_btn_paypal).getVisibility());
		plus.findViewById(R.id.plus_btn_paypal).performClick();
		assertEquals(PayPalPayActivity.class.getName(), shadowOf(plus).getNextStartedActivity().getComponent().getClassName());
	}
}
