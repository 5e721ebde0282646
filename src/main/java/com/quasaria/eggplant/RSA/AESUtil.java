package com.quasaria.eggplant.RSA;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the tokens the server sends: base64 of a 16-byte IV followed by AES/CBC/PKCS5 cipher
 * text; the AES key is the SHA-256 of the key text (UTF-8).
 */
public class AESUtil {

	public static String aesDecrypt(String cipherText, String key) throws Exception {
		byte[] data = Base64.getDecoder().decode(cipherText);
		// SHA-256 yields 32 bytes, so this is AES-256 whatever the key text's length.
		byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Bytes 0 to 15 are the IV and the cipher text starts at offset 16. Input shorter than 16
		// bytes throws.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(Arrays.copyOf(data, 16)));
		return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
	}
}
