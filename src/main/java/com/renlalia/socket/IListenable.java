/*
 * Lets CommandListeners be added and removed, and declares notifyCommandRecived for passing a
 * CommandEvent on to them.
 */
package com.renlalia.socket;

import com.renlalia.socket.event.CommandEvent;
import com.renlalia.socket.listener.CommandListener;

public interface IListenable {

	void addCommandListener(CommandListener cl);

	void removeCommandListener(CommandListener cl);

	void notifyCommandRecived(CommandEvent event);
}
