/*
 * Opens the alliance ranking from the city's top menu, checks that its single row reads rank 1,
 * Vanguard, and checks that tapping the row opens that alliance's screen.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import hy.ysg.uc.R;

public class TopAllyTest extends SocialTest {
	@Test
	public void theAllianceRankingListsAlliancesAndOpensOne() throws Exception {
		TopActivity menu = open(inTheCity("tester", "test123"), R.id.bottompanel_top, TopActivity.class);
		final TopAllyActivity top = open(menu, R.id.top_5, TopAllyActivity.class);
		final ListView list = top.getListView();
		until(top, () -> list.getAdapter() != null && list.getCount() == 1);
		// Rank and name come from two separate views of row 0, joined with a space.
		assertEquals("1 Vanguard", row(list, 0, R.id.topally_top) + " " + row(list, 0, R.id.topally_allianceName));
		list.performItemClick(null, 0, 0);
		final AllyActivity ally = next(top, AllyActivity.class);
		until(ally, () -> "Vanguard".equals(((TextView) ally.findViewById(R.id.ally_name)).getText().toString()));
	}
}
