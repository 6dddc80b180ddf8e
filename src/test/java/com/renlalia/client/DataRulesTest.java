/*
 * Robolectric tests of how `JsonParseUtil` fills entity objects from server JSON, how `Utils`
 * reads server time strings, how `Armies` checks building prerequisites, and which user names and
 * passwords the `Utils` checks accept. Each test feeds a literal input and asserts the resulting
 * fields.
 */
package com.renlalia.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renlalia.v2.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How server JSON fills the entities (JsonParseUtil), server dates, and the name rules. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
	@Test
	public void anAccountGetsBoxedValuesAndDates() {
		// The input mixes types on purpose: `pie` arrives as the string "7", there is an unknown
		// key, and there are two date forms, one with an offset and one with JSON-escaped slashes.
		Account a = (Account) JsonParseUtil.parse("{\"userID\":1,\"amount\":500,\"pie\":\"7\",\"freeze\":true,\"unknown\":3,"
				+ "\"dateCreated\":\"/Date(1000+0800)/\",\"lastConsumeTime\":\"\\/Date(86400000)\\/\"}", Account.class);
		// The string "7" becomes the `Integer` 7, so textual numbers are converted.
		assertEquals(Integer.valueOf(7), a.getPie());
		assertEquals(Integer.valueOf(507), a.getAmount()); // gold and pie
		assertTrue(a.getFreeze());
		// "/Date(1000+0800)/" gives 1000 ms, so the +0800 suffix does not shift the stored time.
		assertEquals(1000, a.getDateCreated().getTime());
		assertEquals(86400000, a.getLastConsumeTime().getTime());
		// Truncated JSON yields null rather than an exception.
		assertNull(JsonParseUtil.parse("{amount:", Account.class));
	}

	@Test
	public void serverTimesAreEpochMilliseconds() {
		assertEquals(1234567890123L, Utils.getParseTime("/Date(1234567890123+0800)/"));
		// A bare number without the /Date(...)/ wrapper is taken as milliseconds too.
		assertEquals(42L, Utils.getParseTime("42"));
	}

	@Test
	public void idKeysAndPrerequisitePairsFillAnArm() {
		@SuppressWarnings("unchecked")
		List<Arm> arms = (List<Arm>) JsonParseUtil.parse("[{\"ID\":3,\"name\":\"Rider\",\"armType\":2,\"training\":3725,\"isDefault\":false,"
				+ "\"prerequisites\":[{\"b\":17,\"l\":1},{\"b\":19,\"l\":5}]}]", Arm.class);
		Arm rider = arms.get(0);
		assertEquals(Integer.valueOf(3), rider.getID());
		// `training` 3725 is formatted as 3600 + 120 + 5, which is 1 h, 2 min and 5 s, giving
		// "01:02:05".
		assertEquals("01:02:05", rider.getTimeOfTraining());
		HashMap<Integer, Integer> need = new HashMap<Integer, Integer>();
		need.put(17, 1);
		need.put(19, 5);
		// The list of {b, l} pairs becomes a map from building id to the level it needs: 17→1 and
		// 19→5.
		assertEquals(need, rider.getPrerequisites());
		// Building 19 at level 6 meets "at least 5". Level 4 fails, and a missing building 17
		// fails as well.
		assertTrue(Armies.CheckPrerquisites(rider, Arrays.asList(build(17, 1), build(19, 6))));
		assertFalse(Armies.CheckPrerquisites(rider, Arrays.asList(build(17, 1), build(19, 4))));
		assertFalse(Armies.CheckPrerquisites(rider, Arrays.asList(build(19, 5))));
	}

	/**
	 * Only id and level are set, the two fields the prerequisite check is given here.
	 */
	static Build build(int id, int level) {
		Build b = new Build();
		b.setBuildID(id);
		b.setLevel(level);
		return b;
	}

	@Test
	public void nestedListsGiveListsOfEntities() {
		@SuppressWarnings("unchecked")
		ArrayList<ArrayList<WorldMapInfo>> rows = (ArrayList<ArrayList<WorldMapInfo>>) JsonParseUtil.parse(
				"[[{\"p\":1,\"name\":\"a\"},{\"p\":2}],[{\"p\":3}]]", WorldMapInfo.class);
		// A nested array keeps its rows: two lists, the first holding two tiles and the second
		// one.
		assertEquals(2, rows.size());
		assertEquals("a", rows.get(0).get(0).getName());
		assertEquals(Integer.valueOf(3), rows.get(1).get(0).getP());
		// An object holding an array of troops fills a list of troop entities in order, so index 1
		// is the second troop.
		NPCCity npc = (NPCCity) JsonParseUtil.parse("{\"troops\":[{\"troopID\":1,\"quantity\":12},{\"troopID\":4,\"quantity\":2}]}", NPCCity.class);
		assertEquals(Integer.valueOf(2), npc.getTroops().get(1).getQuantity());
	}

	@Test
	public void anAllyMembersStatusCountsTheTimeSinceItWasLastSeen() {
		AllyMember m = new AllyMember();
		// Times are set relative to `MConsCalculate.getCurrentTime()`: 10 days ago gives
		// Offline7Day, 30 hours ago gives Offline, and 1 minute ago gives Online.
		m.setLastActivity(new Date(MConsCalculate.getCurrentTime() - 10 * 86400000L));
		assertEquals(AllyMember.OfflineStatus_Offline7Day, m.getStatus());
		m.setLastActivity(new Date(MConsCalculate.getCurrentTime() - 30 * 3600000L));
		assertEquals(AllyMember.OfflineStatus_Offline, m.getStatus());
		m.setLastActivity(new Date(MConsCalculate.getCurrentTime() - 60000L));
		assertEquals(AllyMember.OfflineStatus_Online, m.getStatus());
	}

	@Test
	public void namesThatWouldBreakTheLineAreRefused() {
		// An underscore with digits, and Chinese characters, are accepted. A space, an empty name
		// and a 17-character name are refused.
		assertTrue(Utils.checkUserName("tester_2"));
		assertTrue(Utils.checkUserName("新手"));
		assertFalse(Utils.checkUserName("a b"));
		assertFalse(Utils.checkUserName(""));
		assertFalse(Utils.checkUserName("abcdefghijklmnopq"));
		// `checPw` accepts a hyphen but refuses a space and '|'.
		assertTrue(Utils.checPw("Ashford-2"));
		assertFalse(Utils.checPw("New city"));
		assertFalse(Utils.checPw("a|b"));
	}
}
