package com.renlalia.v2;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlalia.client.CityTile;
import com.renlalia.v2.application.MGameApplication;

import java.util.function.IntSupplier;

import hy.ysg.uc.R;

/** Helpers of the city scene's tests: the city drawn on its surface, taps on its build points. */
public abstract class CityTest extends AppTest {
	/** The city of the scene, its surface created and sized as the window system does. */
	CityView city() {
		// The world view's first child is the city while the scene shows it.
		CityView v = (CityView) ((ViewGroup) game.findViewById(R.id.world_view)).getChildAt(0);
		showSurfaces(game.getWindow().getDecorView());
		// Gives the surface the view's laid-out size, as the window system would after creating
		// it.
		v.surfaceChanged(v.getHolder(), PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
		return v;
	}

	/** A tap (down, then up) a little off the centre of the tile of a build point, laid out as CityView lays out its tiles; builds the screen it opens. */
	<T extends Activity> T tap(int point, Class<T> screen) throws InterruptedException {
		CityView v = city();
		// A point with no tile sends no tap, and next then fails after its timeout.
		for (CityTile t : MGameApplication.Instance().getGameResource().getDefaultCityTileDict())
			if (t.getPointID() == point) {
				// Even rows are shifted half a tile left; with a tile 100 wide, zero offsets, row
				// 2, col 3: 0 - 50 + 300 + 50 + 5 = 305.
				float x = v.mScreenOffsetX + v.mTileDrawOffsetX - (t.getRow() % 2 == 0 ? v.mTileWidth / 2 : 0) + t.getCol() * v.mTileWidth + v.mTileWidth / 2 + 5;
				// With a tile 50 high, rows step by half a tile; row 2: -25 + 2 * 25 + 3 = 28.
				float y = v.mScreenOffsetY + v.mTileDrawOffsetY - v.mTileHeight / 2 + t.getRow() * (v.mTileHeight / 2) + 3;
				long now = SystemClock.uptimeMillis();
				v.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
				// Up comes 50 ms after down: a short tap, not a hold.
				v.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
			}
		return next(game, screen);
	}

	/** Taps a building of the city and opens the upgrade tab of the screen the tap opens, its costs bound. */
	UpgradeActivity upgradeScreen(int point) throws InterruptedException {
		UpgradeActivity up = tab(tap(point, BuildTabActivity.class), "upgrade", UpgradeActivity.class);
		// The button is enabled only once the building's costs are bound.
		until(up, () -> up.findViewById(R.id.upgrade_button_up).isEnabled());
		return up;
	}

	/** Waits until a TextView of the scene shows a number within 2 of the given one (a stock grows while the test runs). */
	void shows(int id, IntSupplier n) throws InterruptedException {
		TextView t = (TextView) game.findViewById(id);
		// A non-numeric text fails parseInt inside the condition and so fails the test.
		until(game, () -> Math.abs(Integer.parseInt(t.getText().toString()) - n.getAsInt()) <= 2);
	}
}
