package com.renlalia.v2.drag;

import android.view.View;

/**
 * Drags a view over the screen until it is dropped.
 */
public interface DragController {
	/**
	 * Starts dragging v; the following touches go to the controller until v is dropped.
	 */
	void startDrag(View v);
}
