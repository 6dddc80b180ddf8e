package com.renlalia.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Cover flow drawn with OpenGL: the listener's images as tiles in a row, the selected one facing
 * the viewer in front, the others turned away at its sides. A drag moves along the row, letting
 * go settles on the nearest tile, a tap on the front tile reports it.
 */
public class CoverFlowOpenGL extends GLSurfaceView implements GLSurfaceView.Renderer {

	public interface CoverFlowListener {
		void tileOnTop(CoverFlowOpenGL view, int position);

		void topTileClicked(CoverFlowOpenGL view, int position);

		Bitmap getImage(CoverFlowOpenGL anotherCoverFlow, int position);

		int getCount(CoverFlowOpenGL view);
	}

	private static final float SPREAD = 0.7f;
	private static final float ANGLE = 60f;

	private CoverFlowListener mListener;
	private int mBackgroundRes;
	private int mBackgroundTexture;
	private volatile float mOffset;
	private float mDownX;
	private float mDownOffset;
	private int mTop = -1;
	private final HashMap<Integer, Integer> mTextures = new HashMap<Integer, Integer>();
	private final FloatBuffer mVertices = buffer(new float[] { -1, -1, 1, -1, -1, 1, 1, 1 });
	private final FloatBuffer mTexCoords = buffer(new float[] { 0, 1, 1, 1, 0, 0, 1, 0 });

	public CoverFlowOpenGL(Context context) {
		super(context);
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	private static FloatBuffer buffer(float[] values) {
		FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		b.put(values).position(0);
		return b;
	}

	public void setCoverFlowListener(CoverFlowListener listener) {
		mListener = listener;
	}

	public void setBackgroundTexture(int resId) {
		mBackgroundRes = resId;
		requestRender();
	}

	/** Puts the tile at position in front, kept inside the row. */
	public void setSelection(int position) {
		int top = Math.max(0, Math.min(position, mListener.getCount(this) - 1));
		mOffset = top;
		if (top != mTop) {
			mTop = top;
			mListener.tileOnTop(this, top);
		}
		requestRender();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownOffset = mOffset;
			break;
		case MotionEvent.ACTION_MOVE:
			// a third of the width moves one tile
			mOffset = mDownOffset - (event.getX() - mDownX) * 3 / getWidth();
			requestRender();
			break;
		case MotionEvent.ACTION_UP:
			boolean tap = Math.abs(event.getX() - mDownX) < 10 && Math.abs(event.getX() - getWidth() / 2f) < getWidth() / 6f;
			setSelection(Math.round(mOffset));
			if (tap) {
				mListener.topTileClicked(this, mTop);
			}
			break;
		}
		return true;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// textures belong to the old surface
		mTextures.clear();
		mBackgroundTexture = 0;
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, 45f, (float) width / height, 0.1f, 100f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoords);
		if (mBackgroundRes != 0) {
			if (mBackgroundTexture == 0) {
				mBackgroundTexture = loadTexture(gl, BitmapFactory.decodeResource(getResources(), mBackgroundRes));
			}
			// at this depth the quad fills the 45 degree view
			gl.glLoadIdentity();
			gl.glTranslatef(0, 0, -2.414f);
			gl.glScalef((float) getWidth() / getHeight(), 1, 1);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mBackgroundTexture);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}
		if (mListener == null) {
			return;
		}
		// the farthest tiles first, so the front one covers its neighbours
		float offset = mOffset;
		int count = mListener.getCount(this);
		int middle = Math.max(0, Math.min(Math.round(offset), count - 1));
		for (int i = 0; i < middle; i++) {
			drawTile(gl, i, offset);
		}
		for (int i = count - 1; i > middle; i--) {
			drawTile(gl, i, offset);
		}
		if (count > 0) {
			drawTile(gl, middle, offset);
		}
	}

	private void drawTile(GL10 gl, int position, float offset) {
		Integer texture = mTextures.get(position);
		if (texture == null) {
			texture = loadTexture(gl, mListener.getImage(this, position));
			mTextures.put(position, texture);
		}
		float d = position - offset;
		float turn = Math.max(-1f, Math.min(1f, d));
		gl.glLoadIdentity();
		gl.glTranslatef(d * SPREAD + turn * 0.6f, 0, -4f - Math.abs(turn));
		gl.glRotatef(-turn * ANGLE, 0, 1, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	private int loadTexture(GL10 gl, Bitmap bitmap) {
		int[] id = new int[1];
		gl.glGenTextures(1, id, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, id[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		if (bitmap != null) {
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		}
		return id[0];
	}
}
