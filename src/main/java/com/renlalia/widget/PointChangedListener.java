/*
 * Callback that receives a PointChangedEvent carrying the map point now selected.
 */
package com.renlalia.widget;

import java.util.EventListener;

public interface PointChangedListener extends EventListener {
	void PointChanged(PointChangedEvent e);
}
