package com.quasaria.eggplant.RSA;

import java.util.Base64;

/** Base64 text of bytes (the RSA-encrypted password sent to the server). */
public class Base64Utils {

	public static String encode(byte[] data) {
		// Standard alphabet with '=' padding and no line breaks.
		return Base64.getEncoder().encodeToString(data);
	}
}
