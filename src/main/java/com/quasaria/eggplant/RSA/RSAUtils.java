package com.quasaria.eggplant.RSA;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/** RSA with the server's public key (X.509 body in base64, line breaks allowed), PKCS#1 v1.5 padding. */
public class RSAUtils {

	public static PublicKey loadPublicKey(String key) throws Exception {
		// Drops PEM armour lines such as "-----BEGIN PUBLIC KEY-----" and all whitespace before
		// the base64 decode.
		String body = key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(body)));
	}

	public static byte[] encryptData(byte[] data, PublicKey publicKey) throws Exception {
		// PKCS#1 v1.5 caps the input at the key size in bytes minus 11, for example 117 bytes with
		// a 1024-bit key.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return cipher.doFinal(data);
	}
}
