package com.jalvito.p24lib.base64;

/**
 * Common decoding contract whose implementations decide which Object types they accept.
 */
public interface Decoder {
    /**
     * Decode an encoded Object back into an Object.
     * @param source Encoded Object
     * @return decoded source as an Object
     * @throws DecoderException
     */
    public Object decode(Object source) throws DecoderException;
}
