/*
 * Gives every child of a group its own alpha animation with a shared duration and start offset;
 * fading in makes the children clickable and fading out makes them unclickable.
 */
package com.renlalia.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Menu of buttons that fade in and out together; hidden buttons take no clicks.
 */
public class MyMenuAnimation {

	public static void startAnimationsIn(ViewGroup group, int duration) {
		animate(group, duration, 0, true);
	}

	public static void startAnimationsOut(ViewGroup group, int duration, int startOffset) {
		animate(group, duration, startOffset, false);
	}

	private static void animate(ViewGroup group, int duration, int startOffset, boolean in) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			Animation a = in ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
			a.setDuration(duration);
			a.setStartOffset(startOffset);
			// Fill-after holds each child at its final alpha, so faded-out buttons stay VISIBLE
			// but transparent; setClickable(false) is what stops them taking taps.
			a.setFillAfter(true);
			child.setVisibility(View.VISIBLE);
			child.setClickable(in);
			child.startAnimation(a);
		}
	}
}
