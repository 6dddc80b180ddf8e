/*
 * Parses the string stored through setCmd into a two-element array. The first element is the name
 * after the first '/'. The second is a String[] of the comma-separated parameters between the
 * parentheses, with spaces removed.
 */
package com.renlalia.socket.command;

import java.util.Vector;

public class MCommand implements ICommand {
	protected String cmd;

	protected String prefix = "<{";

	protected String suffix = "}>";

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	@Override
	public void dispatchCommand(String cmd) {

	}

	@Override
	public Object[] analysisCommand() {
		Vector<Object> result = new Vector<Object>();
		String cmdName = cmd.substring(cmd.indexOf('/') + 1, cmd.indexOf('(') < 0 ? cmd.length() : cmd.indexOf('('));
		result.add(cmdName);
		int posStart = cmd.indexOf('(') + 1;
		int posEnd = cmd.indexOf(')');
		// Only the order of the parentheses is checked: with no '(' posStart is 0, so a lone ')'
		// still yields parameters taken from the start of the string.
		String[] cmdParams = posEnd < posStart ? new String[0] : cmd.substring(posStart, posEnd).replace(" ", "").split(",");
		result.add(cmdParams);
		return result.toArray();
	}
}
