package com.renlalia.client;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the character entities of translator replies (&amp;amp; &amp;#39; &amp;#x4E2D; ...) back
 * into text.
 */
public class TextEntities {

	private static final Pattern ENTITY = Pattern.compile("&(#[xX][0-9a-fA-F]+|#\\d+|[a-zA-Z]+);");
	private static final String[] NAMES = { "amp", "lt", "gt", "quot", "apos", "nbsp" };
	private static final String CHARS = "&<>\"'\u00a0";

	public String unescape(String s) {
		if (s == null) return null;
		// Each match is replaced once, so "&amp;lt;" becomes "&lt;", not "<".
		Matcher m = ENTITY.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String e = m.group(1);
			String r = m.group();
			// NumberFormatException extends IllegalArgumentException. A number too big for an int
			// is therefore kept as text, just like an invalid code point.
			try {
				if (e.charAt(0) == '#') {
					int cp = e.length() > 1 && (e.charAt(1) == 'x' || e.charAt(1) == 'X')
							? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1));
					r = new String(Character.toChars(cp));
				} else {
					for (int i = 0; i < NAMES.length; i++) {
						// An unknown name leaves r as the whole entity.
						if (NAMES[i].equals(e)) r = String.valueOf(CHARS.charAt(i));
					}
				}
			} catch (IllegalArgumentException ex) {
				// not a valid code point: keep the entity as it is
			}
			// Quoting keeps a decoded "$" or "\" from being read as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(r));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
