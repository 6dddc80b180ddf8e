package com.renlalia.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * Finds the smiley texts in a message; getSpannableString shows each as its picture.
 */
public class SmileyParser {
	private final String text;
	private final Smileys smileys;
	/** start, end and drawable of each smiley found by parse(). */
	private final ArrayList<int[]> found = new ArrayList<int[]>();

	public SmileyParser(String text, Smileys smileys) {
		this.text = text;
		this.smileys = smileys;
	}

	/**
	 * Clearing first lets parse run again without doubling spans; without it, getSpannableString
	 * sets no picture.
	 */
	public void parse() {
		found.clear();
		Matcher m = smileys.pattern.matcher(text);
		while (m.find()) {
			// Every match is a known smiley text, so getIcon finds its drawable.
			found.add(new int[] { m.start(), m.end(), smileys.getIcon(m.group()) });
		}
	}

	public CharSequence getSpannableString(Context context) {
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		for (int[] f : found) {
			// Exclusive on both ends: text typed next to a smiley is not drawn as part of it.
			sb.setSpan(new ImageSpan(context, f[2]), f[0], f[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}
}
