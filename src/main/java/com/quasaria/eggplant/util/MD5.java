/*
 * Hashes text encoded as UTF-8 and writes each digest byte as two lower-case hex digits.
 */
package com.quasaria.eggplant.util;

import java.security.MessageDigest;

/** MD5 of a text (UTF-8) as 32 lower-case hex digits. */
public class MD5 {

	public static String digest(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				// b & 0xff maps a negative byte into 0-255, so -1 gives "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
