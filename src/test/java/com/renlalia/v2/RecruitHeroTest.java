package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import hy.ysg.uc.R;

public class RecruitHeroTest extends AppTest {
	@Test
	public void aHeroRecruitedInTheHeroHallJoinsTheUser() throws Exception {
		GameSceneActivity game = next(logIn("tester", "test123"), GameSceneActivity.class);
		// the city view's tap on the hero hall (point 24), then the hall's tab (tab content does not run here)
		BuildTabActivity hall = Robolectric.buildActivity(BuildTabActivity.class, new Intent(game, BuildTabActivity.class).putExtra("pointID", 24)).setup().get();
		final HeroChooseListActivity tavern = Robolectric.buildActivity(HeroChooseListActivity.class,
				new Intent(hall, HeroChooseListActivity.class).putExtra("pointID", 24)).setup().get();
		final ListView heroes = (ListView) tavern.findViewById(R.id.hero_choose_lv);
		until(tavern, () -> heroes.getCount() == 2);
		heroes.performItemClick(null, 1, 0);
		HeroMeActivity hero = next(tavern, HeroMeActivity.class);
		hero.findViewById(R.id.hero_btn_recruit).performClick();
		shadowOf(tavern).receiveResult(hero.getIntent(), shadowOf(hero).getResultCode(), shadowOf(hero).getResultIntent());
		until(tavern, () -> tavern.getString(R.string.new_89).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", server.field("heroes", "ID", 1002, "userID"));
	}
}
