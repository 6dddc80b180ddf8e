package com.jalvito.p24lib.base64;

/**
 * Byte-array form of Decoder that turns encoded bytes back into raw bytes.
 */
public interface BinaryDecoder extends Decoder {
    /**
     * Decode an encoded byte[] back into a byte[].
     * @param source encoded bytes
     * @return decoded bytes
     * @throws DecoderException
     */
    public byte[] decode(byte[] source) throws DecoderException;
}
