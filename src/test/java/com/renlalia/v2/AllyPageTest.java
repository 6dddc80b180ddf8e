/*
 * Opens the alliance page from the city scene, checks the name and motto the server sent, then its
 * member list.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import hy.ysg.uc.R;

public class AllyPageTest extends SocialTest {
	@Test
	public void theAlliancePageShowsTheAllianceAndItsMembers() throws Exception {
		final AllyActivity ally = open(inTheCity("tester", "test123"), R.id.bottompanel_allance, AllyActivity.class);
		// The name arrives from the server, so the test waits for it before reading the motto.
		until(ally, () -> "Vanguard".equals(((TextView) ally.findViewById(R.id.ally_name)).getText().toString()));
		assertEquals("Hold the line", ((TextView) ally.findViewById(R.id.ally_motto)).getText().toString());
		ally.findViewById(R.id.allay_palayer).performClick();
		// The member list is missing until its tab is opened and empty until the server answers,
		// hence both checks.
		until(ally, () -> ally.findViewById(R.id.ally_play_list) != null && ((ListView) ally.findViewById(R.id.ally_play_list)).getCount() == 1);
		assertEquals("tester", row((ListView) ally.findViewById(R.id.ally_play_list), 0, R.id.ally_member_name));
	}
}
