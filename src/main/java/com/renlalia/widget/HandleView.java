package com.renlalia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The handle image of the item bag's drawer.
 */
public class HandleView extends ImageView {
	/**
	 * Only the layout-inflation constructor exists, so this view must come from XML.
	 */
	public HandleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
