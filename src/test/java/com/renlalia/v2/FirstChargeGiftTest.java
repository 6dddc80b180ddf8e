package com.renlalia.v2;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import hy.ysg.uc.R;

public class FirstChargeGiftTest extends AppTest {
	@Test
	public void theFirstChargeGiftWaitsForARecharge() throws Exception {
		GameSceneActivity game = next(logIn("tester", "test123"), GameSceneActivity.class);
		game.findViewById(R.id.bottompanel_help).performClick();
		// the shop tab of the help screen (Robolectric does not run tab content activities)
		HelpTabActivity tabs = next(game, HelpTabActivity.class);
		final plusActivity shop = Robolectric.buildActivity(plusActivity.class, new Intent(tabs, plusActivity.class)).setup().get();
		until(shop, () -> shop.findViewById(R.id.plus_btn_firstcharge).getVisibility() == View.VISIBLE);
		shop.findViewById(R.id.plus_btn_firstcharge).performClick();
		final firstchargeActivity gift = next(shop, firstchargeActivity.class);
		gift.findViewById(R.id.first_gift_btn_get).performClick();
		until(gift, () -> gift.getString(R.string.t_139).equals(ShadowToast.getTextOfLatestToast()) && gift.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
