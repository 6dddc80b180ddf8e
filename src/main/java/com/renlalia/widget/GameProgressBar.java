/*
 * Compound view that inflates a layout holding a ProgressBar and a label, sets them from XML
 * attributes, and forwards text, progress and max to them.
 */
package com.renlalia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import hy.ysg.uc.R;

public class GameProgressBar extends FrameLayout {
	private ProgressBar prog;
	private TextView txt;

	public GameProgressBar(Context context) {
		super(context);
	}

	/**
	 * Inflation must come first, since initWidget finds the child views by id.
	 */
	public GameProgressBar(Context context, AttributeSet attrs){
		super(context,attrs);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.progressbar_layout, this);

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.GameProgress);
		initWidget(mTypedArray);

	}

	private void initWidget(TypedArray mTypedArray) {
		prog = (ProgressBar) findViewById(R.id.prog_bar);
		txt = (TextView) findViewById(R.id.prog_txt);
		// Index 0 feeds the bar's max (default 200), 1 its progress (default 0), 2 the label;
		// reordering the styleable changes which value goes where.
		int pMax = mTypedArray.getInt(0, 200);
		int pProgress = mTypedArray.getInt(1, 0);
		String txtTxt = mTypedArray.getString(2);
		prog.setMax(pMax);
		prog.setProgress(pProgress);
		txt.setText(txtTxt);

		// Returns the TypedArray to the system; it must not be read afterwards.
		mTypedArray.recycle();

	}

	public void setText(String text) {
		txt.setText(text);
	}

	public void setProgress(int pProgress) {
		prog.setProgress(pProgress);
	}

	public void setMax(int pMax) {
		prog.setMax(pMax);
	}
}
