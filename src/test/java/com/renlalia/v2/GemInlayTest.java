/*
 * Opens the bag, the Iron Helmet's goods screen and its inlay screen, then picks a Ruby from the
 * gem popup for star_2 and confirms. The server's ugoods id 1 then has gem 1, and the bag's label
 * changes from Ruby(2) to Ruby.
 */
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
		final PropertyActivity bag = open(inTheCity("tester", "test123"), R.id.bottompanel_daoju, PropertyActivity.class);
		until(bag, () -> !find(bag, "Iron Helmet").isEmpty());
		find(bag, "Iron Helmet").get(0).performClick();
		GoodsActivity helmet = next(bag, GoodsActivity.class);
		final GoodsStarActivity inlay = open(helmet, R.id.goods_btn_inlay, GoodsStarActivity.class);
		inlay.findViewById(R.id.star_2).performClick();
		// The gem list is the application's latest popup window, which the star_2 click opened.
		final PopupWindow gems = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		until(inlay, () -> !find(gems.getContentView(), "Ruby").isEmpty());
		((View) find(gems.getContentView(), "Ruby").get(0).getParent().getParent()).performClick();
		inlay.findViewById(R.id.btn_ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		until(inlay, () -> inlay.getString(R.string.t_27).equals(ShadowToast.getTextOfLatestToast()));
		// Both conditions are needed: the count suffix is gone while a Ruby entry is still listed.
		until(bag, () -> find(bag, "Ruby(2)").isEmpty() && !find(bag, "Ruby").isEmpty()); // one ruby left
		assertEquals(1, server.one("ugoods", "id", 1).get("gem").asInt());
	}
}
