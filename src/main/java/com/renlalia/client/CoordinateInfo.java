package com.renlalia.client;

import android.graphics.Point;

import java.io.Serializable;

/**
 * A marker on the coordinates map: style picks the shape (7 also draws the orbit circle), info and
 * info2 are the label lines.
 */
public class CoordinateInfo implements Serializable {
	public int x;
	public int y;
	public String info;
	public String info2;
	public int style;
	public int pointColor;
	public int infoColor;
	public int orbit;

	/**
	 * Leaves info2 null and orbit 0; set them afterwards when they are needed.
	 */
	public CoordinateInfo(int x, int y, String info, int style, int pointColor, int infoColor) {
		this.x = x;
		this.y = y;
		this.info = info;
		this.style = style;
		this.pointColor = pointColor;
		this.infoColor = infoColor;
	}

	/**
	 * Returns a new Point on each call, so changing it does not move the marker.
	 */
	public Point getPoint() {
		return new Point(x, y);
	}
}
