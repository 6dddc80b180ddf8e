package com.jalvito.p24lib.base64;

/**
 * Base64 codec (RFC 2045 alphabet, no line breaks when encoding; decoding skips whitespace).
 */
public class Base64 implements BinaryEncoder, BinaryDecoder {

	public static byte[] decodeBase64(byte[] data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}

	public byte[] encode(byte[] source) {
		return android.util.Base64.encode(source, android.util.Base64.NO_WRAP);
	}

	public byte[] decode(byte[] source) {
		return decodeBase64(source);
	}

	public Object encode(Object source) throws EncoderException {
		if (!(source instanceof byte[])) {
			throw new EncoderException("Parameter supplied to Base64 encode is not a byte[]");
		}
		return encode((byte[]) source);
	}

	public Object decode(Object source) throws DecoderException {
		if (source instanceof String) {
			return decode(((String) source).getBytes());
		}
		if (!(source instanceof byte[])) {
			throw new DecoderException("Parameter supplied to Base64 decode is not a byte[] or a String");
		}
		return decode((byte[]) source);
	}
}
