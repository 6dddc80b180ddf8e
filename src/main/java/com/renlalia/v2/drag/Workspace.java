package com.renlalia.v2.drag;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import com.renlalia.client.UserGoods;

import hy.ysg.uc.R;

/**
 * The item bag: CellLayout screens side by side, one shown at a time. The indicator arrows turn
 * to the next screen. A long-pressed item can be dragged to a free cell; its new place is kept in
 * its ItemInfo and sent when the bag closes.
 */
public class Workspace extends ViewGroup {
	/**
	 * Index of the shown screen; the settled scroll position is this index times the width.
	 */
	private int mCurrentScreen;
	/**
	 * The first layout jumps to the default screen without animation, once the width is known.
	 */
	private boolean mFirstLayout = true;
	private boolean mAllowLongPress = true;
	private Scroller mScroller;
	private ImageView mPreviousIndicator;
	private ImageView mNextIndicator;
	private DragController mDragger;
	private OnLongClickListener mLongClickListener;

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Workspace);
		mCurrentScreen = a.getInt(R.styleable.Workspace_defaultScreen, 0);
		a.recycle();
		mScroller = new Scroller(context);
	}

	public void setIndicators(ImageView previous, ImageView next) {
		mPreviousIndicator = previous;
		mNextIndicator = next;
		previous.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollLeft();
			}
		});
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollRight();
			}
		});
		updateIndicators();
	}

	private void updateIndicators() {
		if (mPreviousIndicator != null) {
			// INVISIBLE hides an arrow at either end while keeping its space in the layout.
			mPreviousIndicator.setVisibility(mCurrentScreen > 0 ? VISIBLE : INVISIBLE);
			// Needs both arrows, as setIndicators sets them together.
			mNextIndicator.setVisibility(mCurrentScreen < getChildCount() - 1 ? VISIBLE : INVISIBLE);
		}
	}

	public void setDragger(DragController dragger) {
		mDragger = dragger;
	}

	public int getCurrentScreen() {
		return mCurrentScreen;
	}

	/** The listener is given to every screen and every item put in one. */
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		mLongClickListener = l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnLongClickListener(l);
		}
	}

	/**
	 * insert puts the child first, below the others in drawing order and last in CellLayout's hit
	 * search.
	 */
	public void addInScreen(View child, int screen, int x, int y, int spanX, int spanY, boolean insert) {
		CellLayout group = (CellLayout) getChildAt(screen);
		group.addView(child, insert ? 0 : -1, new CellLayout.LayoutParams(x, y, spanX, spanY));
		// Gets the listener set at this time; items added earlier got theirs through
		// setOnLongClickListener.
		child.setOnLongClickListener(mLongClickListener);
	}

	public boolean allowLongPress() {
		return mAllowLongPress;
	}

	public void setAllowLongPress(boolean allowLongPress) {
		mAllowLongPress = allowLongPress;
	}

	public void startDrag(CellLayout.CellInfo cellInfo) {
		// cellInfo.cell must not be null, so the press must have been on an item.
		mDragger.startDrag(cellInfo.cell);
	}

	/**
	 * The dragged view was let go at a point of the screen. On a free cell of the current screen
	 * it moves there, and the item's new place is marked to be sent; otherwise it stays.
	 */
	void onDrop(View view, int screenX, int screenY) {
		// Only the shown screen takes the drop, and edge scrolling may have changed it during the
		// drag.
		CellLayout target = (CellLayout) getChildAt(mCurrentScreen);
		int[] loc = new int[2];
		target.getLocationOnScreen(loc);
		int[] cell = target.pointToCell(screenX - loc[0], screenY - loc[1]);
		// Ignoring the dragged view lets it be dropped back into its own cell.
		if (!target.isVacant(cell[0], cell[1], view)) {
			return;
		}
		((ViewGroup) view.getParent()).removeView(view);
		// The dropped item always takes one cell, whatever it spanned before.
		addInScreen(view, mCurrentScreen, cell[0], cell[1], 1, 1, false);
		// The tag must be a UserGoods that is also an ItemInfo, or either cast throws.
		ItemInfo info = (ItemInfo) view.getTag();
		info.screen = mCurrentScreen;
		info.cellX = cell[0];
		info.cellY = cell[1];
		// pos counts the cells from 1, row by row, screen after screen
		((UserGoods) info).setPos(1 + cell[0] + cell[1] * PropertyActivity.NUMBER_CELLS_X + mCurrentScreen
				* PropertyActivity.NUMBER_CELLS_X * PropertyActivity.NUMBER_CELLS_Y);
		PropertyActivity.CHANGE = true;
	}

	void scrollLeft() {
		if (mCurrentScreen > 0) {
			snapToScreen(mCurrentScreen - 1);
		}
	}

	void scrollRight() {
		if (mCurrentScreen < getChildCount() - 1) {
			snapToScreen(mCurrentScreen + 1);
		}
	}

	private void snapToScreen(int whichScreen) {
		// Clamped so the index always names an existing screen.
		mCurrentScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = mCurrentScreen * getWidth() - getScrollX();
		// Two ms per pixel: a 480 px page turn takes 960 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		updateIndicators();
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Runs at each draw; postInvalidate asks for more draws until the scroller has finished.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each screen gets the full size of the workspace.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Screens sit side by side, screen i starting at i * width, so scrolling by one width
			// shows the next.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		if (mFirstLayout) {
			scrollTo(mCurrentScreen * width, 0);
			updateIndicators();
			mFirstLayout = false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// a new press may start a drag again
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Returning false lets touches still reach the screens and their items.
			mAllowLongPress = true;
		}
		return false;
	}
}
