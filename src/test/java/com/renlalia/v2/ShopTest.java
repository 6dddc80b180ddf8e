package com.renlalia.v2;

import android.content.Intent;
import android.widget.TextView;

import org.robolectric.Robolectric;

import hy.ysg.uc.R;

/** The VIP shop (plusActivity), reached from the city's bottom panel: Help, whose "plus" tab shows it. */
public abstract class ShopTest extends AppTest {
	plusActivity openShop(String user, String password) throws InterruptedException {
		return openShop(next(logIn(user, password), GameSceneActivity.class));
	}

	plusActivity openShop(GameSceneActivity game) throws InterruptedException {
		game.findViewById(R.id.bottompanel_help).performClick();
		HelpTabActivity help = next(game, HelpTabActivity.class);
		// the tab's content is the screen of the Intent HelpTabActivity gives it
		final plusActivity plus = Robolectric.buildActivity(plusActivity.class, new Intent(help, plusActivity.class)).setup().get();
		until(plus, () -> plus.findViewById(R.id.plus_title) != null);
		return plus;
	}

	static String text(plusActivity plus, int id) {
		return ((TextView) plus.findViewById(id)).getText().toString();
	}

	int gold(String user) {
		return server.user(user).get("amount").asInt();
	}
}
