package com.renlalia.client;

import java.io.UnsupportedEncodingException;

/**
 * Line mask and check codes of the server link, in Java (the native library is not here).
 */
public class MGameSecurity {

	/**
	 * Volatile so that a key set on one thread is seen by the others. Xor copies it into a local
	 * once, so one call uses one key throughout.
	 */
	private static volatile String maskKey;

	/** Stores the mask key the server pushed with "mask". */
	public static void SetMaskKey(String key) {
		maskKey = key;
	}

	/**
	 * Masks printable ASCII chars (0x20..0x7F) with the low 5 bits of the key char at the same
	 * position; other chars pass unchanged. Applying it twice gives the text back, and it never
	 * yields CR or LF.
	 */
	public static String Xor(String s) {
		String key = maskKey;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Only the low 5 bits change, so the char stays in 0x20..0x7F. For example, 'A' (0x41)
			// with key char 'c' (low bits 0x03) becomes 'B' (0x42).
			if (c >= 0x20 && c < 0x80) c = (char) (c ^ (key.charAt(i % key.length()) & 0x1F));
			sb.append(c);
		}
		return sb.toString();
	}

	/** Upper-case hex MD5 of serverKey + user (UTF-8). */
	public static String getCheckCodeFromJNI(String serverKey, String user) {
		return MConsCalculate.getMD5Str(serverKey + user);
	}

	/** Decodes hex text and unmasks it with the mask key bytes (UTF-8). */
	public static String decryptFromJNI(String s) {
		try {
			// Each byte takes two hex digits, so an odd last digit is dropped. Non-hex text throws
			// NumberFormatException.
			byte[] b = new byte[s.length() / 2];
			for (int i = 0; i < b.length; i++)
				b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
			byte[] k = maskKey.getBytes("UTF-8");
			for (int i = 0; i < b.length; i++)
				b[i] ^= k[i % k.length];
			return new String(b, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
