package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.renlalia.client.MConsCalculate;

import org.junit.Test;

import hy.ysg.uc.R;

public class PlusPayPalTest extends ShopTest {
	@Test
	public void theUnpaidPayPalScreenCreditsNothing() throws Exception {
		GameSceneActivity game = next(logIn("tester", "test123"), GameSceneActivity.class);
		MConsCalculate.propertiesMap.put("pay_code", "3"); // as in a PayPal build
		final plusActivity plus = openShop(game);
		assertEquals(View.VISIBLE, plus.findViewById(R.id.plus_btn_paypal).getVisibility());
		plus.findViewById(R.id.plus_btn_paypal).performClick();
		PayPalPayActivity pay = next(plus, PayPalPayActivity.class);
		assertTrue(pay.isFinishing());
		assertEquals(0, shadowOf(pay).getResultCode());
		assertEquals(500, gold("tester"));
	}
}
