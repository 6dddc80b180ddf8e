/*
 * Pairs each smiley text from the resource array with the drawable at the same index of ICONS,
 * building a lookup map and one alternation regex of the quoted texts. A parser uses them to find
 * every smiley and its icon. The static picker reads the same text array and shows each icon with
 * its name; choosing one appends its text to an EditText.
 */
package com.renlalia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import hy.ysg.uc.R;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * The chat smileys: each text of R.array.default_smiley_texts stands for the drawable at the same
 * index of ICONS (names in R.array.default_smiley_names).
 */
public class Smileys {
	/**
	 * The order must match default_smiley_texts and default_smiley_names index by index, and those
	 * arrays may hold no more than these 17 entries, since index i of each reads ICONS[i].
	 */
	static final int[] ICONS = { R.drawable.ri_smiley_happy, R.drawable.ri_smiley_sad,
			R.drawable.ri_smiley_winking, R.drawable.ri_smiley_tongue_sticking_out,
			R.drawable.ri_smiley_surprised, R.drawable.ri_smiley_kissing, R.drawable.ri_smiley_yelling,
			R.drawable.ri_smiley_cool, R.drawable.ri_smiley_money_mouth,
			R.drawable.ri_smiley_foot_in_mouth, R.drawable.ri_smiley_embarrassed,
			R.drawable.ri_smiley_angel, R.drawable.ri_smiley_undecided, R.drawable.ri_smiley_crying,
			R.drawable.ri_smiley_lips_are_sealed, R.drawable.ri_smiley_laughing,
			R.drawable.ri_smiley_wtf };

	private final HashMap<String, Integer> textToIcon = new HashMap<String, Integer>();
	/** Matches any smiley text. */
	final Pattern pattern;

	public Smileys(Context context) {
		String[] texts = context.getResources().getStringArray(R.array.default_smiley_texts);
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < texts.length; i++) {
			textToIcon.put(texts[i], ICONS[i]);
			// Pattern.quote makes characters such as ':' or ')' match literally, and the bar goes
			// only between alternatives, so texts "a" and "b" give \Qa\E|\Qb\E.
			regex.append(i == 0 ? "" : "|").append(Pattern.quote(texts[i]));
		}
		pattern = Pattern.compile(regex.toString());
	}

	int getIcon(String text) {
		// Called with text the pattern matched, and every such text is a key put in the map by the
		// constructor.
		return textToIcon.get(text);
	}

	/**
	 * A picker of the smileys; the chosen one's text is appended to target.
	 */
	public static void showSmileyDialog(final Context context, final EditText target, Resources res,
			String title) {
		final String[] texts = res.getStringArray(R.array.default_smiley_texts);
		final String[] names = res.getStringArray(R.array.default_smiley_names);
		BaseAdapter adapter = new BaseAdapter() {
			public int getCount() {
				return texts.length;
			}

			public Object getItem(int position) {
				return texts[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled row when the list offers one; otherwise it inflates a new
				// utils_smiley_menu_item.
				View v = convertView != null ? convertView : View.inflate(context,
						R.layout.utils_smiley_menu_item, null);
				((ImageView) v.findViewById(R.id.img)).setImageResource(ICONS[position]);
				((TextView) v.findViewById(R.id.name)).setText(names[position]);
				return v;
			}
		};
		new AlertDialog.Builder(context).setTitle(title).setCancelable(true)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						target.append(texts[which]);
						dialog.dismiss();
					}
				}).show();
	}
}
