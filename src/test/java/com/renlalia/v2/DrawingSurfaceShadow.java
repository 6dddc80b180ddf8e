package com.renlalia.v2;

import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** A surface as the host gives one: lockCanvas hands out a canvas to draw a frame on. */
@Implements(SurfaceView.class)
public class DrawingSurfaceShadow extends ShadowSurfaceView {
	/**
	 * One holder per view, so getHolder and getFakeSurfaceHolder return the same callbacks;
	 * showSurfaces relies on that.
	 */
	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			// A new canvas for every frame, not backed by a bitmap, so the scene can draw without
			// a real surface.
			return new Canvas();
		}
	};

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return holder;
	}
}
