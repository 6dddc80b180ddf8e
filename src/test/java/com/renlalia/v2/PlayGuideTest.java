package com.renlalia.v2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import hy.ysg.uc.R;

public class PlayGuideTest extends AppTest {
	PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The text of the guide dialog shown last, or null while none is. */
	String dialog() {
		View text = popup() == null ? null : popup().getContentView().findViewById(R.id.text);
		return text == null || !popup().isShowing() ? null : ((TextView) text).getText().toString();
	}

	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void theMapStepGoesOnToTheWorldByATouchOnTheMapToggle() throws Exception {
		// the guide was left at its map step (dialog 4, text 35), which it saved for the player
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("1earth2037guild", 4).putInt("1earth2037guildstep", 35).commit();
		final String[] texts = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.newplay);
		inTheCity("tester", "test123");
		until(game, () -> texts[35].equals(dialog()));
		popup().getContentView().findViewById(R.id.guild_ok).performClick();
		// the finger goes down and up in the middle of the area the guide's arrow points at
		float[] a = game.pg.courrentLoc;
		touch(MotionEvent.ACTION_DOWN, (a[0] + a[2]) / 2, (a[1] + a[3]) / 2);
		touch(MotionEvent.ACTION_UP, (a[0] + a[2]) / 2, (a[1] + a[3]) / 2);
		until(game, () -> texts[36].equals(dialog()));
		assertTrue(((ViewGroup) game.findViewById(R.id.world_view)).getChildAt(0) instanceof WorldMapView);
	}
}
