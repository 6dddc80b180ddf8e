package com.renlalia.client;

import android.view.View;

/**
 * Binds a field of a list item (attributeName) to a view of the row: view names the kind of view
 * ("textView", "imageView", "seekbar", "editView") and resourceId its id; v is the view found.
 */
public class ListRowInfo {
	/**
	 * v stays null until setV stores the view found in the row. The other three fields have no
	 * setter in this class.
	 */
	private String view;
	private int resourceId;
	private String attributeName;
	private View v;

	public String getView() {
		return view;
	}

	public int getResourceId() {
		return resourceId;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public View getV() {
		return v;
	}

	public void setV(View v) {
		this.v = v;
	}
}
