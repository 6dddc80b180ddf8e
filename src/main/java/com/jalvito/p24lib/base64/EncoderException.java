/*
 * Checked exception that adds nothing to Exception but a serialVersionUID.
 */
package com.jalvito.p24lib.base64;

public class EncoderException extends Exception {

	private static final long serialVersionUID = 1L;
}
