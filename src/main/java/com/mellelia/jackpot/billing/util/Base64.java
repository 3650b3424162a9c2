/*
 * Decodes Base64 by shifting each character's 6-bit index in the alphabet into an accumulator and
 * writing three bytes after every fourth character. A '=' is only counted, and any alphabet
 * character after one is rejected. A last group of two or three characters yields one or two
 * bytes.
 */
package com.mellelia.jackpot.billing.util;

import java.io.ByteArrayOutputStream;

/**
 * Strict Base64 decoding (the standard alphabet, '=' padding, whitespace ignored) for the public
 * key and the purchase signatures.
 */
public class Base64 {

	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static byte[] decode(String text) throws Base64DecoderException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int bits = 0;
		int count = 0;
		int padding = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) continue;
			if (c == '=') {
				padding++;
				continue;
			}
			int value = ALPHABET.indexOf(c);
			if (value < 0 || padding > 0) {
				throw new Base64DecoderException("Bad Base64 input character at " + i + ": " + c);
			}
			bits = (bits << 6) | value;
			if (++count % 4 == 0) {
				out.write(bits >> 16);
				out.write(bits >> 8);
				out.write(bits);
				bits = 0;
			}
		}
		int rest = count % 4;
		// Unpadded endings pass. With padding, the characters and the '=' must fill the group:
		// three characters plus one '=' passes, but a full group plus "==" gives 0+2 and throws.
		if (rest == 1 || padding > 2 || (padding > 0 && rest + padding != 4)) {
			throw new Base64DecoderException("Bad Base64 input length: " + count + " characters, " + padding + " padding");
		}
		if (rest == 2) {
			// Two characters hold 12 bits, so the top 8 make one byte; three hold 18, so shifts of
			// 10 and 2 take the top 16.
			out.write(bits >> 4);
		} else if (rest == 3) {
			out.write(bits >> 10);
			out.write(bits >> 2);
		}
		return out.toByteArray();
	}
}
