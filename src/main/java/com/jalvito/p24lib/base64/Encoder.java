package com.jalvito.p24lib.base64;

/**
 * Common encoding contract whose implementations decide which Object types they accept.
 */
public interface Encoder {
    /**
     * Encode an Object into an encoded Object.
     * @param source Object to encode
     * @return encoded source as an Object
     * @throws EncoderException
     */
    public Object encode(Object source) throws EncoderException;
}
