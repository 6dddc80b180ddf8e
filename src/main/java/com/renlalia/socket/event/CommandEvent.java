package com.renlalia.socket.event;

import java.util.EventObject;

/**
 * A command from the server ["svr", name, params...] or one routed to the screens
 * [class name or null, Integer message code, Bundle or null].
 */
public class CommandEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private Object[] cmd;

	public CommandEvent(Object[] cmd) {
		// The array is both the event source and cmd. It is stored as given, not copied, so later
		// changes to it show through getCmd.
		super(cmd);
		this.cmd = cmd;
	}

	public Object[] getCmd() {
		return cmd;
	}
}
