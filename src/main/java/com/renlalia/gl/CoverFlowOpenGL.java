package com.renlalia.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * Cover flow of TestActivity: the listener's image at the selected position, centred over the
 * background; a tap reports it.
 */
public class CoverFlowOpenGL extends View {

	public interface CoverFlowListener {
		void tileOnTop(CoverFlowOpenGL view, int position);

		void topTileClicked(CoverFlowOpenGL view, int position);

		Bitmap getImage(CoverFlowOpenGL anotherCoverFlow, int position);

		int getCount(CoverFlowOpenGL view);
	}

	private CoverFlowListener mListener;
	private int mTop;

	public CoverFlowOpenGL(Context context) {
		super(context);
	}

	public void setCoverFlowListener(CoverFlowListener listener) {
		mListener = listener;
	}

	public void setBackgroundTexture(int resId) {
		setBackgroundResource(resId);
	}

	/** Puts the tile at position in front, kept inside the row. */
	public void setSelection(int position) {
		// With a count of 0 this still gives 0, so tileOnTop gets position 0 even on an empty row.
		// The listener must be set before this call.
		mTop = Math.max(0, Math.min(position, mListener.getCount(this) - 1));
		mListener.tileOnTop(this, mTop);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A listener must be set before the first draw. When the image is null, only the
		// background shows.
		Bitmap b = mListener.getImage(this, mTop);
		if (b != null) {
			canvas.drawBitmap(b, (getWidth() - b.getWidth()) / 2f, (getHeight() - b.getHeight()) / 2f, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mListener.topTileClicked(this, mTop);
		}
		// Every touch is consumed so the UP arrives. Any UP counts as a tap, even one that ends a
		// drag.
		return true;
	}
}
