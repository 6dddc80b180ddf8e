package com.renlalia.the189pay;

import com.renlalia.client.MConsCalculate;

public class MD5 {

	/** Hex MD5 of the UTF-8 text (upper case). */
	public static String MD5Encode(String s) {
		// Delegating keeps payment signatures hashed the same way as the rest of the client.
		return MConsCalculate.getMD5Str(s);
	}
}
