package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import hy.ysg.uc.R;

/** The guide's last steps; its own class, as the app logs in once a process. */
public class PlayGuideEndTest extends AppTest {
	@Test
	public void thePanelStepLeadsThroughTasksToTheGuidesEnd() throws Exception {
		// the guide was left at dialog 6 (text 37), after the world intro
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The saved position is written before login, so the guide resumes there.
		prefs.edit().putInt("1earth2037guild", 6).putInt("1earth2037guildstep", 37).commit();
		final String[] texts = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.newplay);
		inTheCity("tester", "test123");
		// The resumed guide opens on text 37.
		until(game, () -> texts[37].equals(dialog()));
		popup().getContentView().findViewById(R.id.guild_ok).performClick();
		// the arrow is on the panel's handle; once the panel is open it points at Tasks
		touchTheArrow();
		final View tasks = game.mBottomPanel.findViewById(R.id.bottompanel_task);
		// The first touch opens the panel, and the arrow then moves to the Tasks button's place on
		// screen.
		until(game, () -> {
			int[] at = new int[2];
			tasks.getLocationOnScreen(at);
			return game.pg.courrentLoc[0] == at[0] && game.pg.courrentLoc[1] == at[1];
		});
		touchTheArrow();
		until(game, () -> texts[texts.length - 1].equals(dialog()));
		// The second touch opens the task tabs and brings up the last text.
		assertEquals(TaskTabActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		popup().getContentView().findViewById(R.id.guild_ok).performClick();
		// Confirming the last text ends the guide and removes its saved step, so it does not start
		// again.
		until(game, () -> game.pg == null);
		assertFalse(prefs.contains("1earth2037guild"));
	}
}
