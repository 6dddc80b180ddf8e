package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import hy.ysg.uc.R;

public class HeroPointsTest extends AppTest {
	@Test
	public void pointsGivenToAHeroAreSaved() throws Exception {
		final GameSceneActivity game = next(logIn("tester", "test123"), GameSceneActivity.class);
		game.findViewById(R.id.bottompanel_hero).performClick();
		// the tab host's first tab (Robolectric does not run tab content activities)
		UserTabActivity tabs = next(game, UserTabActivity.class);
		final HeroMeListActivity list = Robolectric.buildActivity(HeroMeListActivity.class, new Intent(tabs, HeroMeListActivity.class)).setup().get();
		until(list, () -> list.findViewById(R.id.common_list) instanceof ExpandableListView
				&& ((ExpandableListView) list.findViewById(R.id.common_list)).getCount() > 1);
		((ExpandableListView) list.findViewById(R.id.common_list)).performItemClick(null, 1, 0);
		final HeroMeActivity hero = next(list, HeroMeActivity.class);
		until(hero, () -> hero.findViewById(R.id.hero_remain_point).getVisibility() == View.VISIBLE);
		hero.findViewById(R.id.hero_btn_att).performClick();
		hero.findViewById(R.id.hero_btn_att).performClick();
		hero.findViewById(R.id.hero_btn_att_p).performClick();
		assertEquals("11/50", ((TextView) hero.findViewById(R.id.hero_txt_att_point)).getText().toString());
		hero.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		until(hero, () -> server.field("heroes", "ID", 1, "attack").equals("11"));
	}
}
