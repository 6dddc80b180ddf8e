/*
 * Displays a CoverFlowOpenGL view whose tiles are decoded from the drawable resource ids in mDraw,
 * with a transparent background texture and the selection set to 1.
 */
package com.renlalia.v2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import com.renlalia.gl.CoverFlowOpenGL;

import hy.ysg.uc.R;

public class TestActivity extends Activity {
	ProgressBar progressBar;
	int lastItem = 0;
	private Handler mHandler = new Handler();
	int mProgressStatus = 0;

	/**
	 * Its length is the tile count reported to the view, and each tile position indexes it in
	 * getImage.
	 */
	private final int[]  mDraw = new int[1];
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CoverFlowOpenGL view = new CoverFlowOpenGL(TestActivity.this);

		view.setCoverFlowListener(new CoverFlowOpenGL.CoverFlowListener() {
			@Override
			public void tileOnTop(CoverFlowOpenGL view, int position) {
				// Sets the same fixed description whenever any tile comes to the top; position is
				// not used.
				view.setContentDescription("abcdefg");
			}

			@Override
			public void topTileClicked(CoverFlowOpenGL view, int position) {
			}

			@Override
			public Bitmap getImage(CoverFlowOpenGL anotherCoverFlow, int position) {
				// Decodes a new bitmap from the resource at this position on every call.
				return BitmapFactory.decodeResource(getResources(), mDraw[position]);
			}

			@Override
			public int getCount(CoverFlowOpenGL view) {
				return mDraw.length;
			}
		});
		view.setBackgroundTexture(R.drawable.transparent);

		view.setSelection(1);
		setContentView(view);
	}
}
