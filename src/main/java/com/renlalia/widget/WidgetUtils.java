package com.renlalia.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers for item icons (an item picture with its gem drawn over it).
 */
public class WidgetUtils {

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Drawables without an intrinsic size report -1, which createBitmap rejects.
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// draw paints into the bounds, so they must cover the whole bitmap.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bmp));
		return bmp;
	}

	public static Bitmap zoomBitmap(Bitmap bmp, int w, int h) {
		return Bitmap.createScaledBitmap(bmp, w, h, true);
	}

	/**
	 * A copy of base with overlay drawn in its bottom-right corner.
	 */
	public static Bitmap createBitmap(Bitmap base, Bitmap overlay) {
		Bitmap bmp = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(base, 0, 0, null);
		// An overlay larger than base gets negative offsets and is clipped at the left and top.
		canvas.drawBitmap(overlay, base.getWidth() - overlay.getWidth(), base.getHeight() - overlay.getHeight(), null);
		return bmp;
	}
}
