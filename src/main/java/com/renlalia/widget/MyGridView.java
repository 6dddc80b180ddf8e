package com.renlalia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView that shows all its rows (for grids inside scrolling pages) and can be set to swallow
 * every touch, so its cells no longer react.
 */
public class MyGridView extends GridView {
	private boolean interceptTouchEvent = false;

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterceptTouchEvent(boolean intercept) {
		interceptTouchEvent = intercept;
	}

	/**
	 * When set, children never see the touches, and onTouchEvent consumes them without super, so
	 * no cell is clicked or scrolled.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return interceptTouchEvent || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return interceptTouchEvent || super.onTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest 30-bit size (the top two bits hold the mode) makes GridView
		// measure every row.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
