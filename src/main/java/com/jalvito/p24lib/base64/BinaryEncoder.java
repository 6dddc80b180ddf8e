package com.jalvito.p24lib.base64;

/**
 * Byte-array form of Encoder that turns raw bytes into encoded bytes.
 */
public interface BinaryEncoder extends Encoder {
    /**
     * Encode a byte[] into an encoded byte[].
     * @param source bytes to encode
     * @return encoded bytes
     * @throws EncoderException
     */
    public byte[] encode(byte[] source) throws EncoderException;
}
