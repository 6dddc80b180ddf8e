package com.renlalia.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Menu of buttons that fly out of the group's bottom-left corner (where the menu button sits) and
 * back into it.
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
			// distance from the corner to the button
			float dx = -child.getLeft();
			float dy = group.getHeight() - child.getTop();
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(in ? new TranslateAnimation(dx, 0, dy, 0) : new TranslateAnimation(0, dx, 0, dy));
			set.addAnimation(in ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f));
			set.setDuration(duration);
			set.setStartOffset(startOffset);
			set.setFillAfter(true);
			child.setVisibility(View.VISIBLE);
			child.setClickable(in);
			child.startAnimation(set);
		}
	}
}
