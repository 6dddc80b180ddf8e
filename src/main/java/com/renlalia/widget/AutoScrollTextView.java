package com.renlalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Marquee: the text runs from the right edge of the given width to the left, then starts again.
 */
public class AutoScrollTextView extends TextView {
	/**
	 * speed is in pixels per frame; step is how far the text has moved left from the right edge.
	 */
	private float speed = 0.5f;
	private float step = 0f;
	private float viewWidth = 0f;
	private float textLength = 0f;
	private boolean isStarting = false;
	private String text = "";
	private Paint paint;

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Pixels the text moves each frame. */
	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/** Takes the text set so far, measured in the current text size. */
	public void init(int screenWidth) {
		// Must run before AppendText2, which measures with this paint; until it runs, onDraw draws
		// as a plain TextView.
		paint = getPaint();
		text = getText().toString();
		textLength = paint.measureText(text);
		viewWidth = screenWidth;
		step = 0f;
	}

	public void startScroll() {
		isStarting = true;
		invalidate();
	}

	/** Adds a message behind the running text. */
	public void AppendText2(String msg) {
		// Four spaces separate the messages; measuring again moves the point where the run starts
		// over.
		text = text + "    " + msg;
		textLength = paint.measureText(text);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (paint == null) {
			super.onDraw(canvas);
			return;
		}
		paint.setColor(getCurrentTextColor());
		// At step 0 the text starts at the right edge of viewWidth and moves left as step grows.
		canvas.drawText(text, viewWidth - step, getBaseline(), paint);
		if (!isStarting) {
			return;
		}
		step += speed;
		// Example: width 480 and text 600 px long start over after 1080 px, once the text's end
		// has passed the left edge.
		if (step > viewWidth + textLength) {
			step = 0f;
		}
		// Invalidating from onDraw asks for the next frame, so the text moves once per draw.
		invalidate();
	}
}
