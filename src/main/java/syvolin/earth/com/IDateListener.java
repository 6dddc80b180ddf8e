package syvolin.earth.com;

import java.util.EventListener;

/**
 * A platform adapter registered through CommonUtils; it gets every USEMETHOD event.
 */
public interface IDateListener extends EventListener {

	/**
	 * Called once per event for every registered adapter.
	 */
	void handleEvent(CommonEvent<? extends IDateListener> event);
}
