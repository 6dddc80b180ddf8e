package com.jalvito.p24lib.base64;

/**
 * Base64 decoding (RFC 2045 alphabet; whitespace is skipped).
 */
public class Base64 {

	/**
	 * Bad padding throws IllegalArgumentException; DEFAULT also accepts line breaks in the input.
	 */
	public static byte[] decodeBase64(byte[] data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
