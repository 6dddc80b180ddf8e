package com.renlalia.v2.drag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import hy.ysg.uc.R;

/**
 * One workspace screen: a grid of cells, each child placed in a cell by its LayoutParams. On each
 * touch down the tag becomes a CellInfo telling what is under the finger.
 */
public class CellLayout extends ViewGroup {
	/**
	 * Cell size in pixels comes from the layout attributes; the gaps are worked out in onMeasure
	 * from the space left over.
	 */
	private int mCellW;
	private int mCellH;
	private int mCountX;
	private int mCountY;
	private int mWidthGap;
	private int mHeightGap;
	private final Rect mRect = new Rect();

	/**
	 * What a touch went down on: the child's view, or no view and whether that cell is free.
	 */
	static final class CellInfo {
		/**
		 * Null when the press hit no visible child.
		 */
		View cell;
		boolean valid;
	}

	public CellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CellLayout);
		mCellW = a.getDimensionPixelSize(R.styleable.CellLayout_cellWidth, 0);
		mCellH = a.getDimensionPixelSize(R.styleable.CellLayout_cellHeight, 0);
		mCountX = a.getInt(R.styleable.CellLayout_shortAxisCells, PropertyActivity.NUMBER_CELLS_X);
		mCountY = a.getInt(R.styleable.CellLayout_longAxisCells, PropertyActivity.NUMBER_CELLS_Y);
		a.recycle();
	}

	/**
	 * Only records what is under a press in the tag; returning false leaves every touch to the
	 * children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			CellInfo info = new CellInfo();
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			// Searched from the last child, the one drawn on top, so among overlapping children
			// the topmost wins.
			for (int i = getChildCount() - 1; i >= 0; i--) {
				View child = getChildAt(i);
				child.getHitRect(mRect);
				// GONE children, such as an item being dragged, are skipped, though their hit rect
				// still covers their old cell.
				if (child.getVisibility() == VISIBLE && mRect.contains(x, y)) {
					info.cell = child;
					break;
				}
			}
			int[] cell = pointToCell(x, y);
			// False only on a cell some child covers without a visible view being hit, such as the
			// cell of a GONE item.
			info.valid = info.cell != null || isVacant(cell[0], cell[1], null);
			setTag(info);
		}
		return false;
	}

	/**
	 * The cell under a point of this layout, kept inside the grid.
	 */
	int[] pointToCell(int x, int y) {
		// With cells of 80 px and gaps of 10 px, x = 185 gives 185 / 90 = 2, the third column; a
		// point in a gap counts as the cell to its left.
		int cellX = x / (mCellW + mWidthGap);
		int cellY = y / (mCellH + mHeightGap);
		// Clamped so points past the last cell or left of the first still name a grid cell.
		return new int[] { Math.max(0, Math.min(cellX, mCountX - 1)), Math.max(0, Math.min(cellY, mCountY - 1)) };
	}

	/**
	 * True when no child but ignore covers the cell.
	 */
	boolean isVacant(int cellX, int cellY, View ignore) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// Spans are checked, so a cell under any part of a wide child is not vacant.
			if (child != ignore && cellX >= lp.cellX && cellX < lp.cellX + lp.cellHSpan && cellY >= lp.cellY
					&& cellY < lp.cellY + lp.cellVSpan) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// the space the cells leave goes between them
		mWidthGap = (width - mCellW * mCountX) / (mCountX - 1);
		mHeightGap = (height - mCellH * mCountY) / (mCountY - 1);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// Stored in the params so onLayout, which runs after this, places each child without
			// working them out again.
			lp.x = lp.cellX * (mCellW + mWidthGap);
			lp.y = lp.cellY * (mCellH + mHeightGap);
			// A child spanning 2 cells is 2 * 105 + 20 = 230 px wide, covering the gap between its
			// cells.
			lp.width = lp.cellHSpan * mCellW + (lp.cellHSpan - 1) * mWidthGap;
			lp.height = lp.cellVSpan * mCellH + (lp.cellVSpan - 1) * mHeightGap;
			child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
		}
	}

	/**
	 * The cell a child sits in and how many cells it spans; x and y are worked out in onMeasure.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		int cellX;
		int cellY;
		int cellHSpan;
		int cellVSpan;
		int x;
		int y;

		public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
			// onMeasure overwrites width and height from the spans.
			super(0, 0);
			this.cellX = cellX;
			this.cellY = cellY;
			this.cellHSpan = cellHSpan;
			this.cellVSpan = cellVSpan;
		}
	}
}
