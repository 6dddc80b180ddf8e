/*
 * dispatchCommand takes a command string, and analysisCommand returns an Object array.
 */
package com.renlalia.socket.command;

public interface ICommand {

	void dispatchCommand(String cmd);

	Object[] analysisCommand();
}
