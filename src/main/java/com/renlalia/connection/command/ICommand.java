/*
 * Declares dispatchCommand, which takes a command string, and analysisCommand, which returns an
 * Object array.
 */
package com.renlalia.connection.command;

public interface ICommand {

	void dispatchCommand(String cmd);

	Object[] analysisCommand();
}
