package com.renlalia.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Pager over the views of an adapter: one page at a time, a horizontal fling (passed in through
 * onGalleryTouchEvent) or moveNext/movePrevious slides to the next or previous page. A circular
 * gallery wraps from the last page to the first.
 */
public class FlingGallery extends FrameLayout {
	/**
	 * Pixels a fling must cover horizontally, and milliseconds a page takes to slide in.
	 */
	private static final int SWIPE_MIN_DISTANCE = 60;
	private static final int ANIMATION_DURATION = 300;

	private Adapter mAdapter;
	private boolean mIsGalleryCircular = true;
	private int mCurrentPosition = 0;
	private GestureDetector mGestureDetector;

	public FlingGallery(Context context) {
		super(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float dx = e2.getX() - e1.getX();
				// Flings shorter than 60 px, or faster up and down than sideways, are left
				// unhandled.
				if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < Math.abs(velocityY)) {
					return false;
				}
				// A finger moving left shows the next page.
				if (dx < 0) {
					moveNext();
				} else {
					movePrevious();
				}
				return true;
			}
		});
	}

	public void setIsGalleryCircular(boolean circular) {
		mIsGalleryCircular = circular;
	}

	/** The page shown first; set it before setAdapter. */
	public void setmCurrentPosition(int position) {
		mCurrentPosition = position;
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		// Shows the current page at once; step 0 means no slide.
		showPage(mCurrentPosition, 0);
	}

	public boolean onGalleryTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	public void moveNext() {
		move(1);
	}

	public void movePrevious() {
		move(-1);
	}

	private void move(int step) {
		int count = mAdapter.getCount();
		int position = mCurrentPosition + step;
		// Past either end the gallery stops, or wraps when circular.
		if (position < 0 || position >= count) {
			if (!mIsGalleryCircular) {
				return;
			}
			// With 5 pages, -1 becomes (-1 + 5) % 5 = 4 and 5 becomes 0.
			position = (position + count) % count;
		}
		// With one page a wrap lands on the same page, so nothing is replaced.
		if (position != mCurrentPosition) {
			showPage(position, step);
		}
	}

	/** Shows the page, sliding it in from the side it comes from (step 1: from the right). */
	private void showPage(int position, int step) {
		mCurrentPosition = position;
		// A new view each time, with no view to reuse; the old page is removed.
		View page = mAdapter.getView(position, null, this);
		removeAllViews();
		addView(page);
		if (step != 0) {
			// The page starts one parent width away on the side of step, right for 1 and left for
			// -1, and slides to 0.
			Animation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, step, Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
			in.setDuration(ANIMATION_DURATION);
			page.startAnimation(in);
		}
	}
}
