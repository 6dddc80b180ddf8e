/*
 * Opens the player ranking and checks its two rows in rank order. It also checks that opening the
 * ranking completes task 2 for user 1 on the server, and that the second radio button switches the
 * rows to population.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;

import hy.ysg.uc.R;

public class TopPlayerTest extends SocialTest {
	@Test
	public void thePlayerRankingListsPlayersByRank() throws Exception {
		TopActivity menu = open(inTheCity("tester", "test123"), R.id.bottompanel_top, TopActivity.class);
		final TopPlayerActivity top = open(menu, R.id.top_1, TopPlayerActivity.class);
		final ListView list = top.getListView();
		until(top, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("1 tester 2 rival", row(list, 0, R.id.topplayer_top) + " " + row(list, 0, R.id.topplayer_name) + " "
				+ row(list, 1, R.id.topplayer_top) + " " + row(list, 1, R.id.topplayer_name));
		// opening the ranking completes the task "Look at the ranks" (reqType 2)
		until(top, () -> taskStatus(1, 2) == 3);
		((RadioButton) top.findViewById(R.id.radio2)).setChecked(true);
		// Once the population data is in, row 1 reads a population of 60.
		until(top, () -> row(list, 1, R.id.topplayer_population).equals("Population: 60"));
		// Switching to the population ranking still lists both players.
		assertEquals(2, list.getAdapter().getCount());
	}
}
