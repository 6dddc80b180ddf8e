/*
 * An EventListener whose recivedCommand method is handed a CommandEvent.
 */
package com.renlalia.socket.listener;

import com.renlalia.socket.event.CommandEvent;

import java.util.EventListener;

public interface CommandListener extends EventListener {

	void recivedCommand(CommandEvent event);
}
