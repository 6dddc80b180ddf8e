package com.renlalia.v2;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import hy.ysg.uc.R;

import org.codehaus.jackson.JsonNode;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the social tests: into the city, then a screen from the bottom panel. */
public abstract class SocialTest extends AppTest {
	GameSceneActivity game;

	GameSceneActivity inTheCity(String user, String password) throws InterruptedException {
		LoginActivity login = logIn(user, password);
		game = next(login, GameSceneActivity.class);
		// the system destroys the login screen, which finished as the scene started
		assertTrue(login.isFinishing());
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnDestroy(login);
		until(game, () -> game.findViewById(R.id.bottompanel_allance) != null);
		return game;
	}

	<T extends Activity> T tap(Activity on, int button, Class<T> screen) throws InterruptedException {
		on.findViewById(button).performClick();
		return next(on, screen);
	}

	/** A tab's screen, built from the Intent the tab host gives the tab (Robolectric runs no embedded activities). */
	<T extends Activity> T tab(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The status of a task of a user as the server keeps it. */
	int taskStatus(int userID, int taskID) {
		for (JsonNode t : server.state("utasks"))
			if (t.get("userID").asInt() == userID && t.get("taskID").asInt() == taskID) return t.get("taskStatus").asInt();
		return -1;
	}

	/** The text of the text view id in the row of the list at position. */
	static String row(ListView list, int position, int id) {
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
