/*
 * Resumes the player guide from saved preferences, confirms its dialog and touches the arrow. The
 * guide must then advance to the next text, and the world view's first child must be a
 * WorldMapView.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import hy.ysg.uc.R;

public class PlayGuideTest extends AppTest {
	@Test
	public void theMapStepGoesOnToTheWorldByATouchOnTheMapToggle() throws Exception {
		// the guide was left at its map step (dialog 4, text 35), which it saved for the player
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("1earth2037guild", 4).putInt("1earth2037guildstep", 35).commit();
		// texts holds the newplay array, indexed by the saved step number.
		final String[] texts = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.newplay);
		inTheCity("tester", "test123");
		until(game, () -> texts[35].equals(dialog()));
		popup().getContentView().findViewById(R.id.guild_ok).performClick();
		touchTheArrow();
		until(game, () -> texts[36].equals(dialog()));
		assertTrue(((ViewGroup) game.findViewById(R.id.world_view)).getChildAt(0) instanceof WorldMapView);
	}
}
