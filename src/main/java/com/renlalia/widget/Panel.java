package com.renlalia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import hy.ysg.uc.R;

/**
 * Sliding panel: a handle and a content view (the ids given by the handle and content
 * attributes). A tap on the handle slides the content in or out at the panel's position (top,
 * bottom, left or right). The panel starts closed.
 */
public class Panel extends LinearLayout {
	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;

	/** False keeps a closed panel closed against taps on the handle (the guide sets it). */
	public boolean canOpen = true;

	private int mPosition;
	private int mDuration;
	private boolean mLinearFlying;
	private float mWeight;
	private int mHandleId;
	private int mContentId;
	private Drawable mOpenedHandle;
	private Drawable mClosedHandle;
	private View mHandle;
	private View mContent;
	private boolean mOpen;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		mDuration = a.getInteger(R.styleable.Panel_animationDuration, 750);
		mPosition = a.getInteger(R.styleable.Panel_position, BOTTOM);
		mLinearFlying = a.getBoolean(R.styleable.Panel_linearFlying, false);
		mWeight = a.getFraction(R.styleable.Panel_weight, 1, 1, 0f);
		mHandleId = a.getResourceId(R.styleable.Panel_handle, 0);
		mContentId = a.getResourceId(R.styleable.Panel_content, 0);
		mOpenedHandle = a.getDrawable(R.styleable.Panel_openedHandle);
		mClosedHandle = a.getDrawable(R.styleable.Panel_closedHandle);
		a.recycle();
		setOrientation(mPosition == TOP || mPosition == BOTTOM ? VERTICAL : HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		// the content goes on the side the panel opens to, the handle at the edge
		removeView(mHandle);
		removeView(mContent);
		if (mPosition == TOP || mPosition == LEFT) {
			addView(mContent);
			addView(mHandle);
		} else {
			addView(mHandle);
			addView(mContent);
		}
		if (mClosedHandle != null) {
			mHandle.setBackgroundDrawable(mClosedHandle);
		}
		mContent.setClickable(true);
		mContent.setVisibility(GONE);
		mHandle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOpen || canOpen) {
					setOpen(!mOpen, true);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// weight: the open panel takes that share of its parent's height (or width)
		View parent = (View) getParent();
		if (mWeight > 0 && mOpen && parent != null) {
			if (getOrientation() == VERTICAL) {
				heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (parent.getHeight() * mWeight), MeasureSpec.EXACTLY);
			} else {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (parent.getWidth() * mWeight), MeasureSpec.EXACTLY);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public View getHandle() {
		return mHandle;
	}

	public boolean isOpen() {
		return mOpen;
	}

	/**
	 * Opens or closes the panel, sliding the content if animate is set. Returns false when the
	 * panel already was in that state.
	 */
	public boolean setOpen(boolean open, boolean animate) {
		if (mOpen == open) {
			return false;
		}
		mOpen = open;
		Drawable d = open ? mOpenedHandle : mClosedHandle;
		if (d != null) {
			mHandle.setBackgroundDrawable(d);
		}
		mContent.animate().cancel();
		// the content slides out by its own size, away from the handle
		int sign = mPosition == TOP || mPosition == LEFT ? -1 : 1;
		boolean vertical = getOrientation() == VERTICAL;
		float out = sign * (vertical ? mContent.getHeight() : mContent.getWidth());
		if (open) {
			mContent.setVisibility(VISIBLE);
			if (vertical) {
				mContent.setTranslationY(animate ? out : 0);
			} else {
				mContent.setTranslationX(animate ? out : 0);
			}
		}
		if (!animate) {
			mContent.setVisibility(open ? VISIBLE : GONE);
			return true;
		}
		mContent.animate().translationX(vertical || open ? 0 : out).translationY(vertical && !open ? out : 0)
				.setDuration(mDuration)
				.setInterpolator(mLinearFlying ? new LinearInterpolator() : new AccelerateDecelerateInterpolator())
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						if (!mOpen) {
							mContent.setVisibility(GONE);
							mContent.setTranslationX(0);
							mContent.setTranslationY(0);
						}
					}
				});
		return true;
	}
}
