/*
 * Splits a prefixed command line into its name and its space-separated arguments.
 */
package com.renlalia.connection.command;

import java.util.Vector;

public class Command {
	private static String prefix = "/";

	private static String suffix = "";

	public void dispatchCommand(String cmd) {

	}

	public static Object[] analysisCommand(String cmd) {
		Vector result = new Vector();
		// With prefix "/", the input "/move 3 4" gives ["move", "3", "4"]; the first character is
		// dropped even when it is not a slash.
		cmd = cmd.substring(prefix.length());
		String cmdName = null;
		String[] cmdArray = cmd.split(" ");
		cmdName = cmdArray[0];
		result.add(cmdName);
		for (int i = 1; i < cmdArray.length; i++) {
			result.add(cmdArray[i]);
		}
		return result.toArray();
	}
}
