package com.renlalia.v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Helpers of the army job tests: the city, a tap on a building's point, a tab's screen. */
public abstract class ArmyTest extends AppTest {
	GameSceneActivity game;

	/** Logs tester in and returns the city view (its drawing surface stays unshown). */
	CityView city() throws InterruptedException {
		game = next(logIn("tester", "test123"), GameSceneActivity.class);
		return (CityView) ((ViewGroup) game.findViewById(R.id.world_view)).getChildAt(0);
	}

	/** Taps the tile of a building point, a little off its centre as a finger would, and builds the screen it opens. */
	<T extends Activity> T tap(CityView v, int point, Class<T> screen) {
		for (int i = 0; i < v.mBuildPointList.length; i++)
			if (v.mBuildPointList[i] == point) {
				int row = i / v.mTileCountCol, col = i % v.mTileCountCol;
				float x = v.mScreenOffsetX + v.mTileDrawOffsetX - (row % 2 == 0 ? v.mTileWidth / 2 : 0) + col * v.mTileWidth + v.mTileWidth / 2 + 3;
				float y = v.mScreenOffsetY + v.mTileDrawOffsetY - v.mTileHeight / 2 + row * (v.mTileHeight / 2) + 3;
				long t = SystemClock.uptimeMillis();
				v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
			}
		return opened(screen);
	}

	/** Builds the screen the city scene started (AppTest.next would show the scene's surfaces, whose drawing thread spins on a null canvas). */
	<T extends Activity> T opened(Class<T> screen) {
		return Robolectric.buildActivity(screen, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	/** Builds the screen of a tab from the Intent its host gave the tab. */
	<T extends Activity> T tab(TabActivity host, String tag, Class<T> screen) {
		return Robolectric.buildActivity(screen, shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent()).setup().get();
	}

	/** The TextViews (and Buttons) under a view whose text holds t. */
	static List<TextView> find(View v, String t) {
		List<TextView> l = new ArrayList<TextView>();
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(t)) l.add((TextView) v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) l.addAll(find(((ViewGroup) v).getChildAt(i), t));
		return l;
	}
}
