/*
 * Holds what one clickable action needs, a display name, an icon and a click listener, plus an
 * optional payload of generic type E that can be set at construction or later through setObject.
 */
package com.renlalia.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionItem<E> {
	private Drawable icon;
	private String actionName;
	private View.OnClickListener onClickListener;
	private E Object;

	/**
	 * Leaves the payload null until setObject is called.
	 */
	public ActionItem(String name, Drawable icon,
			View.OnClickListener listener) {
		this.icon = icon;
		this.actionName = name;
		this.onClickListener = listener;
	}

	public ActionItem(E Object, String name, Drawable icon,
			View.OnClickListener listener) {
		this.actionName = name;
		this.Object = Object;
		this.icon = icon;
		this.onClickListener = listener;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getActionName() {
		return actionName;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public E getObject() {
		return Object;
	}

	public void setObject(E object) {
		Object = object;
	}
}
