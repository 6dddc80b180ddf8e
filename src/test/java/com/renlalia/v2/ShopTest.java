package com.renlalia.v2;

import android.widget.TextView;

import hy.ysg.uc.R;

/** The VIP shop (plusActivity), reached from the city's bottom panel: Help, whose "plus" tab shows it. */
public abstract class ShopTest extends AppTest {
	/**
	 * Opens the shop from Help's "plus" tab and waits for its title, so later lookups find the
	 * shop's views.
	 */
	plusActivity openShop() throws InterruptedException {
		final plusActivity plus = tab(open(game, R.id.bottompanel_help, HelpTabActivity.class), "plus", plusActivity.class);
		until(plus, () -> plus.findViewById(R.id.plus_title) != null);
		return plus;
	}

	static String text(plusActivity plus, int id) {
		return ((TextView) plus.findViewById(id)).getText().toString();
	}

	/**
	 * The user's "amount" field is their gold.
	 */
	int gold(String user) {
		return server.user(user).get("amount").asInt();
	}
}
