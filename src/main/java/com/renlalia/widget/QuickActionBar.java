package com.renlalia.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The action popup of QuickActionGridView, filled one item at a time.
 */
public class QuickActionBar extends QuickActionGridView {
	private List<ActionItem> items = new ArrayList<ActionItem>();

	public QuickActionBar(View anchor, int idx) {
		super(anchor, idx);
		addActionItem(items);
	}

	/**
	 * Only stores the item; addAItem also calls getContent.
	 */
	public void addActionItem(ActionItem item) {
		items.add(item);
	}

	/** Adds an item to a popup that is already shown. */
	public void addAItem(ActionItem<Object> item) {
		items.add(item);
		getContent();
	}
}
