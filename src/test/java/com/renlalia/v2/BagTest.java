package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlalia.v2.drag.PropertyActivity;

import org.junit.Test;

import hy.ysg.uc.R;

public class BagTest extends AppTest {
	@Test
	public void aHelmetFromTheBagIsPutOnTheCityHero() throws Exception {
		GameSceneActivity game = next(logIn("tester", "test123"), GameSceneActivity.class);
		game.findViewById(R.id.bottompanel_daoju).performClick();
		final PropertyActivity bag = next(game, PropertyActivity.class);
		until(bag, () -> shown(bag, "Iron Helmet") != null && shown(bag, "Ruby(2)") != null);
		shown(bag, "Iron Helmet").performClick();
		GoodsActivity goods = next(bag, GoodsActivity.class);
		goods.findViewById(R.id.goods_btn_use).performClick();
		until(bag, () -> shown(bag, "Iron Helmet") == null && server.field("ugoods", "id", 1, "slot").equals("1"));
		assertEquals("1", server.field("ugoods", "id", 1, "_hid"));
	}

	/** The text view showing exactly this text on the screen, or null. */
	static View shown(Activity a, String text) {
		return shown(a.getWindow().getDecorView(), text);
	}

	static View shown(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		View found = null;
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			found = shown(((ViewGroup) v).getChildAt(i), text);
		return found;
	}
}
