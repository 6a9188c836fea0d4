/*
 * encrypt and decrypt share one key derivation in cipher, so text encrypted with some key text
 * decrypts only with the same key text. Cipher text travels as uppercase hex.
 */
package com.evrirel.obj;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES/ECB/PKCS5 with a 128-bit key made from the MD5 of the key text; the cipher text is hex. */
public class AESHelper {
	public static String encrypt(String text, String key) throws Exception {
		// The input is encoded as UTF-8 and padded to whole 16-byte blocks, giving two hex digits
		// per byte: 5 bytes of text pad to 16 bytes and give 32 hex digits.
		byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : data) {
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}

	public static String decrypt(String text, String key) throws Exception {
		// Two hex digits make one byte, so a trailing odd digit is dropped by the integer
		// division; parseInt with radix 16 accepts either letter case.
		byte[] data = new byte[text.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// MD5 always gives 16 bytes, so any key text, of any length, yields a 128-bit AES key.
		byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(raw, "AES"));
		return cipher;
	}
}
