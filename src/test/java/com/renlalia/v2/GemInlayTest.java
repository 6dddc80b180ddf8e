package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.renlalia.v2.drag.PropertyActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hy.ysg.uc.R;

public class GemInlayTest extends AppTest {
	@Test
	public void aRubyIsSetInTheHelmet() throws Exception {
		GameSceneActivity game = next(logIn("tester", "test123"), GameSceneActivity.class);
		game.findViewById(R.id.bottompanel_daoju).performClick();
		final PropertyActivity bag = next(game, PropertyActivity.class);
		until(bag, () -> BagTest.shown(bag, "Iron Helmet") != null);
		BagTest.shown(bag, "Iron Helmet").performClick();
		GoodsActivity helmet = next(bag, GoodsActivity.class);
		helmet.findViewById(R.id.goods_btn_inlay).performClick();
		final GoodsStarActivity inlay = next(helmet, GoodsStarActivity.class);
		inlay.findViewById(R.id.star_2).performClick();
		final PopupWindow gems = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		until(inlay, () -> BagTest.shown(gems.getContentView(), "Ruby") != null);
		((View) BagTest.shown(gems.getContentView(), "Ruby").getParent().getParent()).performClick();
		inlay.findViewById(R.id.btn_ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		until(inlay, () -> inlay.getString(R.string.t_27).equals(ShadowToast.getTextOfLatestToast()));
		until(bag, () -> BagTest.shown(bag, "Ruby") != null);
		assertEquals("1", server.field("ugoods", "id", 1, "gem"));
	}
}
