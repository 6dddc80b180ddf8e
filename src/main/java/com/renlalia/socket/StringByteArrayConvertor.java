package com.renlalia.socket;

import java.nio.charset.Charset;

/**
 * Turns bytes read from the server link into text (UTF-8).
 */
public class StringByteArrayConvertor {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String getString(byte[] buf, int off, int len) {
		// Bytes of a multi-byte character cut off at the end of the range decode as replacement
		// characters, so pass whole messages.
		return new String(buf, off, len, UTF8);
	}
}
