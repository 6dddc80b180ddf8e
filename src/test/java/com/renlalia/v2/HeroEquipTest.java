/*
 * Opens the hero tab from the bottom panel, picks the hero in row 1 of the expandable list, taps
 * the empty helmet slot and chooses the Iron Helmet in the popup. The server's ugoods id 1 then
 * sits in slot 1, belonging to hero 1.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import hy.ysg.uc.R;

public class HeroEquipTest extends AppTest {
	@Test
	public void aHelmetIsPutOnFromTheHeroScreen() throws Exception {
		final HeroMeListActivity list = tab(open(inTheCity("tester", "test123"), R.id.bottompanel_hero, UserTabActivity.class), "hero_active", HeroMeListActivity.class);
		// The list must be an ExpandableListView with more than one row, so that the click at flat
		// position 1 lands on an item.
		until(list, () -> list.findViewById(R.id.common_list) instanceof ExpandableListView
				&& ((ExpandableListView) list.findViewById(R.id.common_list)).getCount() > 1);
		((ExpandableListView) list.findViewById(R.id.common_list)).performItemClick(null, 1, 0);
		final HeroMeActivity hero = next(list, HeroMeActivity.class);
		// userGoodsList is awaited so that the slot tap finds the goods already loaded.
		until(hero, () -> hero.userGoodsList != null);
		hero.findViewById(R.id.hero_tools_box_1).performClick(); // the empty helmet slot
		ListView goods = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.qb_gv);
		assertEquals(1, goods.getCount());
		View helmet = goods.getAdapter().getView(0, null, goods);
		assertEquals("Iron Helmet", ((TextView) helmet.findViewById(R.id.qa_actionItem_name)).getText().toString());
		helmet.findViewById(R.id.lay_out).performClick();
		until(hero, () -> server.one("ugoods", "id", 1).get("slot").asInt() == 1);
		assertEquals(1, server.one("ugoods", "id", 1).get("_hid").asInt());
	}
}
