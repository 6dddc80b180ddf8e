/*
 * Declares scene operations: go to a city, redraw, and get or load views.
 */
package com.renlalia.client;

public interface IGameScene {
	void gotoCity(int cityId);
	void redraw();
	int getCurrentView();
	void loadView(int index);
}
