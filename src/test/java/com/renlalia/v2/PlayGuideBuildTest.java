package com.renlalia.v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import hy.ysg.uc.R;

/** The guide's building step: its countdown, run out while the scene is away, goes on once it is back. */
public class PlayGuideBuildTest extends CityTest {
	@Test
	public void theBuildCountdownAdvancesTheGuideWhenTheSceneComesBack() throws Exception {
		// the guide was left at dialog 34 (text 17), an upgrade of the field on point 13
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("1earth2037guild", 34).putInt("1earth2037guildstep", 17).commit();
		final String[] texts = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.newplay);
		inTheCity("tester", "test123");
		until(game, () -> texts[17].equals(dialog()));
		popup().getContentView().findViewById(R.id.guild_ok).performClick();
		UpgradeActivity up = upgradeScreen(13); // the tile the arrow points at
		up.findViewById(R.id.upgrade_button_up).performClick();
		until(game, () -> {
			View t = popup().getContentView().findViewById(R.id.pop3_text);
			return t != null && ((TextView) t).getText().toString().startsWith("00:00:0");
		});
		// the scene is away while the five seconds run out, and comes back after
		Instrumentation host = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		host.callActivityOnPause(game);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		host.callActivityOnResume(game);
		until(game, () -> texts[18].equals(dialog()));
	}
}
