/*
 * Hashes text with MD5 and returns the digest as lowercase hex, either all of it or its middle
 * part.
 */
package com.evrirel.util;

import java.security.MessageDigest;

public class MD5 {
	/** Hex MD5 of the UTF-8 text: len 32 gives the whole digest, 16 its middle 16 digits. */
	public static String MD5(String text, int len) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			// The full digest is 32 hex digits; len 16 takes digits 8 to 23, and any other len
			// returns all 32.
			return len == 16 ? hex.substring(8, 24) : hex.toString();
		} catch (Exception e) {
			// Checked errors, such as a missing algorithm or encoding, become unchecked, so
			// callers need no try block.
			throw new IllegalStateException(e);
		}
	}
}
