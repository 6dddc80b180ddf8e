package com.renlalia.v2.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Root of the bag screen. While an item is dragged it takes all touches, draws a picture of the
 * item under the finger, turns the workspace's page when the finger rests at a side, and gives
 * the drop to the workspace.
 */
public class DragLayer extends FrameLayout implements DragController {
	/**
	 * Milliseconds the finger must stay in an edge zone before the page turns; SCROLL_ZONE is that
	 * zone's width in pixels.
	 */
	private static final int SCROLL_DELAY = 600;
	private static final int SCROLL_ZONE = 20;

	private Workspace mWorkspace;
	private View mOriginator;
	private Bitmap mDragBitmap;
	private float mX;
	private float mY;
	private float mOffsetX;
	private float mOffsetY;
	private int mScrollDirection = 0;
	private final Paint mPaint = new Paint();

	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScrollDirection < 0) {
				mWorkspace.scrollLeft();
			} else {
				mWorkspace.scrollRight();
			}
			// the next move in the zone turns one page more
			mScrollDirection = 0;
		}
	};

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 160 of 255, so the dragged picture is drawn partly see-through.
		mPaint.setAlpha(160);
	}

	public void setDragScoller(Workspace workspace) {
		mWorkspace = workspace;
	}

	@Override
	public void startDrag(View v) {
		mOriginator = v;
		// The view must have a non-zero width and height, since createBitmap rejects zero.
		mDragBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(mDragBitmap));
		// keep the finger where it held the item
		int[] loc = new int[2];
		int[] me = new int[2];
		v.getLocationOnScreen(loc);
		getLocationOnScreen(me);
		// Example: a press 30 px right of the item's left edge gives mOffsetX = 30, so the picture
		// is drawn 30 px left of the finger.
		mOffsetX = mX - (loc[0] - me[0]);
		mOffsetY = mY - (loc[1] - me[1]);
		// GONE keeps hit tests from finding it in its old cell; endDrag makes it visible again.
		v.setVisibility(View.GONE);
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The position is kept from every event so startDrag, which runs during a press, knows
		// where the finger is.
		if (mDragBitmap == null) {
			mX = ev.getX();
			mY = ev.getY();
			return false;
		}
		// the event taken from the item is handled here, the next ones come to onTouchEvent
		return onTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragBitmap == null) {
			return false;
		}
		mX = ev.getX();
		mY = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// -1 at the left edge, 1 at the right, 0 elsewhere.
			int direction = mX < SCROLL_ZONE ? -1 : (mX > getWidth() - SCROLL_ZONE ? 1 : 0);
			// Only a change of zone restarts the delay, so further moves in the same zone do not
			// push the page turn back.
			if (direction != mScrollDirection) {
				removeCallbacks(mScrollRunnable);
				mScrollDirection = direction;
				if (direction != 0) {
					postDelayed(mScrollRunnable, SCROLL_DELAY);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Raw screen coordinates, since onDrop subtracts the screen position of its own
			// CellLayout.
			mWorkspace.onDrop(mOriginator, (int) ev.getRawX(), (int) ev.getRawY());
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}
		invalidate();
		return true;
	}

	private void endDrag() {
		// A pending page turn is cancelled so no page turns after the drop.
		removeCallbacks(mScrollRunnable);
		mScrollDirection = 0;
		mOriginator.setVisibility(View.VISIBLE);
		mOriginator = null;
		mDragBitmap = null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			// Drawn after the children so the picture lies above them.
			canvas.drawBitmap(mDragBitmap, mX - mOffsetX, mY - mOffsetY, mPaint);
		}
	}
}
