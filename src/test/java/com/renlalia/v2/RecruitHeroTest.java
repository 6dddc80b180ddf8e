/*
 * Takes tester from the city into the hero hall, recruits the second of its two listed heroes, and
 * checks on the stub server that hero 1002 now belongs to user 1.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import hy.ysg.uc.R;

public class RecruitHeroTest extends CityTest {
	@Test
	public void aHeroRecruitedInTheHeroHallJoinsTheUser() throws Exception {
		inTheCity("tester", "test123");
		final HeroChooseListActivity tavern = tab(tap(24, BuildTabActivity.class), "buildInfo", HeroChooseListActivity.class); // the hero hall
		final ListView heroes = (ListView) tavern.findViewById(R.id.hero_choose_lv);
		// Waits for both heroes to load, so the click at position 1 lands on a real row.
		until(tavern, () -> heroes.getCount() == 2);
		heroes.performItemClick(null, 1, 0);
		HeroMeActivity hero = next(tavern, HeroMeActivity.class);
		hero.findViewById(R.id.hero_btn_recruit).performClick();
		// Robolectric does not hand a finished activity's result back by itself, so the hero
		// screen's result code and intent are passed to the tavern here.
		shadowOf(tavern).receiveResult(hero.getIntent(), shadowOf(hero).getResultCode(), shadowOf(hero).getResultIntent());
		until(tavern, () -> tavern.getString(R.string.new_89).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.one("heroes", "ID", 1002).get("userID").asInt());
	}
}
