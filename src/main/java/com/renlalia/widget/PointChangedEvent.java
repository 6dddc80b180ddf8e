package com.renlalia.widget;

import android.graphics.Point;

import java.util.EventObject;

/**
 * The map point under the selection marker of a CoordinatesView.
 */
public class PointChangedEvent extends EventObject {
	private Point point;

	public PointChangedEvent(Object source, Point p) {
		super(source);
		// The point is kept as passed; later changes to it show in the event.
		point = p;
	}

	public Point getPoint() {
		return point;
	}
}
