package com.renlalia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import hy.ysg.uc.R;

/**
 * Sliding panel: a handle and a content view (the ids given by the handle and content
 * attributes), laid out by the layout in that order. A tap on the handle slides the content in or
 * out, up from a bottom panel and down from a top one. The panel starts closed.
 */
public class Panel extends LinearLayout {
	private static final int TOP = 0;
	private static final int BOTTOM = 1;

	/** False keeps a closed panel closed against taps on the handle (the guide sets it). */
	public boolean canOpen = true;

	private boolean mTop;
	private final int mDuration = 750;
	private int mHandleId;
	private int mContentId;
	private View mHandle;
	private View mContent;
	private boolean mOpen;
	private OnPanelListener mPanelListener;

	/** Told when the panel has slid open. */
	public interface OnPanelListener {
		void onPanelOpened(Panel panel);
	}

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		// position defaults to bottom when the attribute is absent.
		mTop = a.getInteger(R.styleable.Panel_position, BOTTOM) == TOP;
		mHandleId = a.getResourceId(R.styleable.Panel_handle, 0);
		mContentId = a.getResourceId(R.styleable.Panel_content, 0);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		// Clickable content consumes taps, so they do not reach the views behind the open panel.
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

	public View getHandle() {
		return mHandle;
	}

	public void setOnPanelListener(OnPanelListener listener) {
		mPanelListener = listener;
	}

	public boolean isOpen() {
		return mOpen;
	}

	/** Opens or closes the panel, sliding the content if animate is set. */
	public void setOpen(boolean open, boolean animate) {
		// Asking for the current state does nothing; a running slide is not cancelled either.
		if (mOpen == open) {
			return;
		}
		mOpen = open;
		// A cancelled slide skips its end action, so a reversed slide leaves no stale hide or
		// notification.
		mContent.animate().cancel();
		if (!animate) {
			// Clears any offset left by an interrupted slide.
			mContent.setTranslationY(0);
			mContent.setVisibility(open ? VISIBLE : GONE);
			return;
		}
		// the content slides out by its own height, away from the handle
		float out = mTop ? -mContent.getHeight() : mContent.getHeight();
		if (open) {
			mContent.setVisibility(VISIBLE);
			// Opening starts at the hidden offset and slides to 0.
			mContent.setTranslationY(out);
		}
		mContent.animate().translationY(open ? 0 : out).setDuration(mDuration).withEndAction(new Runnable() {
			@Override
			public void run() {
				// Resetting the offset after hiding lets the next open start from a known place.
				if (!mOpen) {
					mContent.setVisibility(GONE);
					mContent.setTranslationY(0);
				} else if (mPanelListener != null) {
					// Only animated opens notify; setOpen(true, false) never calls the listener.
					mPanelListener.onPanelOpened(Panel.this);
				}
			}
		});
	}
}
