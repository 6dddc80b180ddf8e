package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.renlalia.client.WorldMapTile;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.CoordinatesView;

import org.junit.Test;

import hy.ysg.uc.R;

public class CoordinatesTest extends WorldTest {
	@Test
	public void aMemberPickedOnTheAllianceMapIsShownOnTheWorldMap() throws Exception {
		inTheCity("tester", "test123");
		// Read after login, once the application holds the world map.
		map = MGameApplication.Instance().getWorldMapTile();
		final CoordinatesActivity coords = open(open(game, R.id.bottompanel_allance, AllyActivity.class), R.id.ally_img_close2, CoordinatesActivity.class);
		// a tap snaps the marker to the nearest member (tester's city at (0,0)); the next frame reports its point
		CoordinatesView v = (CoordinatesView) coords.findViewById(R.id.coordinates);
		long t = SystemClock.uptimeMillis();
		// (10, 10) is near tester's city at (0, 0); the tap snaps the marker there.
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		// Drawing a frame makes the view fill in the point fields; a zero-sized view would make
		// createBitmap throw.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		// the whole world in one view: a pixel spans two or three tiles
		int x = Integer.parseInt(((EditText) coords.findViewById(R.id.place_x)).getText().toString());
		int y = Integer.parseInt(((EditText) coords.findViewById(R.id.place_y)).getText().toString());
		// Within 2 tiles of (0, 0), since a pixel spans two or three tiles.
		assertTrue(Math.abs(x) <= 2 && Math.abs(y) <= 2);
		coords.findViewById(R.id.place_goto).performClick();
		// the scene leaves the city for the world map, centred on the point
		until(game, this::loaded);
		// The map is centred on the cell of the chosen point.
		assertEquals(WorldMapView.getPointId(WorldMapTile.getID(x, y)), map.getMapCellId());
	}
}
