/*
 * Opens the hero tab's active-hero list, opens the hero at position 1 and raises attack with the
 * buttons. It then leaves with back, confirms the save dialog, and waits until the server's hero 1
 * has `attack` 11.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import hy.ysg.uc.R;

public class HeroPointsTest extends AppTest {
	@Test
	public void pointsGivenToAHeroAreSaved() throws Exception {
		final HeroMeListActivity list = tab(open(inTheCity("tester", "test123"), R.id.bottompanel_hero, UserTabActivity.class), "hero_active", HeroMeListActivity.class);
		// Waits for more than one row, because position 1 is clicked next.
		until(list, () -> list.findViewById(R.id.common_list) instanceof ExpandableListView
				&& ((ExpandableListView) list.findViewById(R.id.common_list)).getCount() > 1);
		((ExpandableListView) list.findViewById(R.id.common_list)).performItemClick(null, 1, 0);
		final HeroMeActivity hero = next(list, HeroMeActivity.class);
		until(hero, () -> hero.findViewById(R.id.hero_remain_point).getVisibility() == View.VISIBLE);
		hero.findViewById(R.id.hero_btn_att).performClick();
		hero.findViewById(R.id.hero_btn_att).performClick();
		// `hero_btn_att_p` must be enabled after the two `hero_btn_att` clicks before it is
		// clicked.
		assertTrue(hero.findViewById(R.id.hero_btn_att_p).isEnabled());
		hero.findViewById(R.id.hero_btn_att_p).performClick();
		assertEquals("11/50", ((TextView) hero.findViewById(R.id.hero_txt_att_point)).getText().toString());
		hero.onBackPressed();
		// `positiveButton` is the id `CustomDialog` binds to its positive slot, so this confirms
		// the dialog raised by leaving with unsaved points.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// The server's `herodispoint` command writes the new attack value into the hero record
		// polled here.
		until(hero, () -> server.one("heroes", "ID", 1).get("attack").asInt() == 11);
	}
}
