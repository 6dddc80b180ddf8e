/*
 * Checks the timing rules of MConsCalculate, Addition, Armies and User against a server clock set
 * an hour behind the device. Setup fixes that clock and a user owning one city. Each test loads
 * queues or bonuses from JSON with dates relative to that clock, then runs the checks and reads
 * the resulting troops, levels and upkeep. Dates a second in the past are due and dates a minute
 * ahead are not, so only the server clock can tell them apart.
 */
package com.renlalia.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlalia.v2.Utils;
import com.renlalia.v2.application.MGameApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the queues and bonuses rest on: the server's clock, countdowns, units and research coming due. */
@RunWith(RobolectricTestRunner.class)
public class QueueRulesTest {
	static final int CITY = 320801;
	/**
	 * Server time at setup, an hour before the device clock, so a date the device sees as past can
	 * still lie ahead on the server.
	 */
	long server;
	User user;

	@Before
	public void serverClockAnHourBehind() {
		server = System.currentTimeMillis() - 3600000L;
		MConsCalculate.setTimeLogin(server);
		MGameApplication.Instance().setUser(user = new User(null));
		// One city with an upkeep of 10, which the unit test then raises by each arriving unit's
		// upkeep.
		user.getCityInfoList().add((CityInfo) JsonParseUtil.parse("{\"tileID\":" + CITY + ",\"troopsUpkeep\":10}", CityInfo.class));
	}

	static String date(long ms) {
		// A date in the form the parser reads: a quoted /Date(ms+offset)/ string, with
		// milliseconds since the epoch.
		return "\"/Date(" + ms + "+0800)/\"";
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> list(String json, Class<T> c) {
		return (List<T>) JsonParseUtil.parse(json, c);
	}

	@Test
	public void countdownsAndBonusesFollowTheServersClock() {
		assertTrue(Math.abs(MConsCalculate.getCurrentTime() - server) < 1000);
		// 3725500 ms is 1 h 2 min 5.5 s; the half second is cut off.
		assertEquals("01:02:05", Utils.getTime(new Date(MConsCalculate.getCurrentTime() + 3725500)));
		// A time already past shows zeros, not a negative countdown.
		assertEquals("00:00:00", Utils.getTime(new Date(server - 5000)));
		Addition a = (Addition) JsonParseUtil.parse("{\"lastPlusAttack\":" + date(server + 60000) + ",\"lastPlusWood\":" + date(server - 1000) + "}", Addition.class);
		// Attack ends a minute after server time and wood a second before it; by the device clock
		// both would already be over.
		assertTrue(a.isPlusAttack());
		assertFalse(a.isPlusWood());
	}

	@Test
	public void dueUnitsJoinTheCityOneByOneOrAllWhenBought() {
		Armies.setArmList(list("[{\"ID\":1,\"armType\":1,\"upkeep\":2},{\"ID\":3,\"armType\":2,\"upkeep\":3}]", Arm.class));
		Armies.setMilitrayList(new ArrayList<CityMilitaryScience>());
		Armies.setConscriptList(list("[{\"cityID\":" + CITY + ",\"troopID\":1,\"total\":3,\"unitTraining\":600,\"nextUnit\":" + date(server - 1000)
				+ ",\"completed\":false},{\"cityID\":" + CITY + ",\"troopID\":3,\"total\":2,\"unitTraining\":900,\"nextUnit\":" + date(server + 60000)
				+ ",\"completed\":false}]", ConscriptionQueue.class));
		MConsCalculate.checkTroops();
		// Called twice, yet only the unit that was due joins; the second call finds no further
		// unit of troop 1 due.
		MConsCalculate.checkTroops();
		assertEquals(1, user.getCityTroop().size());
		assertEquals(Integer.valueOf(1), user.getCityTroop().get(0).getQuantity());
		assertEquals(Integer.valueOf(2), Armies.getConscriptList().get(0).getTotal());
		// 10 plus the upkeep 2 of the one infantry unit.
		assertEquals(12, user.getCityInfo(CITY).getTroopsUpkeep());
		MConsCalculate.checkTroops(true, CITY, 1); // the infantry of the city bought at once
		assertEquals(Integer.valueOf(3), user.getCityTroop().get(0).getQuantity());
		assertTrue(Armies.getConscriptList().get(0).getCompleted());
		assertFalse(Armies.getConscriptList().get(1).getCompleted());
		assertEquals(1, user.getCityTroop().size());
		// The two remaining units of troop 1 join, adding 2 × 2 upkeep: 12 + 4 = 16, while troop
		// 3's queue stays open.
		assertEquals(16, user.getCityInfo(CITY).getTroopsUpkeep());
	}

	@Test
	public void dueResearchRaisesTheLevel() {
		Armies.setMilitrayList(list("[{\"troopID\":1,\"villageID\":" + CITY + ",\"attackLevel\":1,\"defendLevel\":0,\"researched\":true}]", CityMilitaryScience.class));
		user.addTroopsScienceQueue(new ArrayList<TroopsScienceQueue>(list("[{\"cityID\":" + CITY + ",\"troopID\":1,\"level\":2,\"scienceType\":2,\"dueTime\":"
				+ date(server - 1000) + ",\"completed\":false},{\"cityID\":" + CITY + ",\"troopID\":1,\"level\":1,\"scienceType\":3,\"dueTime\":"
				+ date(server + 60000) + ",\"completed\":false}]", TroopsScienceQueue.class)));
		MConsCalculate.checkMilitaryScienceTroops();
		CityMilitaryScience s = Armies.getCityMilitaryScience(1, CITY);
		// Only the due entry applies: type 2 lifts attack to its level 2, while the type 3 entry
		// is not yet due, so defence stays 0.
		assertEquals(Integer.valueOf(2), s.getAttackLevel());
		assertEquals(Integer.valueOf(0), s.getDefendLevel());
		assertTrue(user.getTroopsScienceQueue().get(0).getCompleted());
	}
}
