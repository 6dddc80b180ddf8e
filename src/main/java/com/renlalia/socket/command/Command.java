/*
 * Splits a slash-prefixed command line into parts using one regular expression. analysisCommand
 * strips the prefix and returns the prefix word and the command name. It then adds any tail
 * starting with { or [ as one element, or otherwise the rest split on spaces, all as an Object
 * array.
 */
package com.renlalia.socket.command;

import com.renlalia.v2.Utils;

import java.util.Vector;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Command {
	private static String prefix = "/";

	private static String suffix = "";

	// groups: prefix word, command name, JSON text starting with { or [, or plain space-separated params
	private static Pattern cmdPattern=Pattern.compile("\\s*(\\w+)\\s+(\\w+)\\s*(?:(\\s*[\\{\\[].*)|(.*))?");
	public void dispatchCommand(String cmd) {

	}
	public static Object[] analysisCommand(String cmd) {
		Vector<Object> result = new Vector<Object>();
		// Drops as many leading characters as prefix holds without checking that they match; an
		// empty input throws StringIndexOutOfBoundsException.
		cmd = cmd.substring(prefix.length());
		String  cmdPre = null,cmdName = null, jsonText = null,param = null;
		Matcher m=cmdPattern.matcher(cmd);
		// If the pattern finds no two words, the returned array is empty.
		if(m.find()){
			MatchResult mr = m.toMatchResult();
			cmdPre=mr.group(1);
			cmdName = mr.group(2);
			jsonText = mr.group(3);
			param=mr.group(4);
			if(!"map".equals(cmdName))
				Utils.debug("cmd","cmdPre:"+cmdPre+" cmdName:"+cmdName+ " jsonText:"+jsonText+" param:"+param);
			result.add(cmdPre);
			result.add(cmdName);
			// A JSON tail is added whole and never split; in that case group 4 is null, so no
			// parameters follow.
			if(jsonText!=null&&""!=jsonText){
				result.add(jsonText);
			}
			if(param!=null){
				// "/cmd move 3 4" yields [cmd, move, 3, 4]. With no parameters, param is an empty
				// string, which split turns into one empty element.
				String[] cmdArray = param.split(" ");
				for (int i = 0; i < cmdArray.length; i++) {
					result.add(cmdArray[i]);
				}
			}
		}
		return result.toArray();
	}
}
