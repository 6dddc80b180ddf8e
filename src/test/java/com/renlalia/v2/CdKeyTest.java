/*
 * Redeems a gift code from the shop twice: the first time it opens the code screen and gives gold
 * and goods, the second time it only shows a toast and gives nothing.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hy.ysg.uc.R;

public class CdKeyTest extends ShopTest {
	@Test
	public void aGiftCodeGivesItsGiftOnce() throws Exception {
		inTheCity("tester", "test123");
		final plusActivity plus = openShop();
		enter(plus, "WELCOME1");
		next(plus, CdkeyActivity.class);
		// Gold and the goods amount after the first redemption; the repeat below must leave the
		// gold at 550.
		assertEquals(550, gold("tester"));
		assertEquals(2, server.one("ugoods", "goodsId", 3).get("amount").asInt());
		enter(plus, "WELCOME1");
		// The repeat is refused with the n_39 message as a toast.
		until(plus, () -> plus.getString(R.string.n_39).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(550, gold("tester"));
	}

	/**
	 * Opens the code dialog from the shop, types the key into the dialog shown last and confirms
	 * it.
	 */
	static void enter(plusActivity plus, String key) {
		plus.findViewById(R.id.btn_cdkey).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.common_input)).setText(key);
		d.findViewById(R.id.common_btn_ok).performClick();
	}
}
