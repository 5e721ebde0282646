// Replacement server: the log-in cryptography (RSA password, AES tokens, MD5), mirroring the app's RSA/* and util/MD5.
package server;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {
	static final SecureRandom RANDOM = new SecureRandom();
	static final KeyPair RSA = rsa();

	static KeyPair rsa() {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			return g.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The public key body in 64-character lines joined by the two characters backslash and r. */
	static String publicKeyText() {
		return Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(RSA.getPublic().getEncoded()).replace("\n", "\\r");
	}

	static String rsaDecrypt(String base64) throws Exception {
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, RSA.getPrivate());
		return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	/** AES/CBC/PKCS5, key = SHA-256 of the key text, output base64(iv + cipher text); see the app's RSA/AESUtil. */
	static String aesEncrypt(String plain, String key) throws Exception {
		byte[] iv = new byte[16];
		RANDOM.nextBytes(iv);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
		byte[] body = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[16 + body.length];
		System.arraycopy(iv, 0, out, 0, 16);
		System.arraycopy(body, 0, out, 16, body.length);
		return Base64.getEncoder().encodeToString(out);
	}

	/** The AES key text the app builds from the typed password (LoginActivity): repeated up to 32 characters. */
	static String passwordKey(String p) {
		String key = p;
		if (p.length() < 32) {
			int length = 32 - p.length(), count = length / p.length(), sub = length % p.length();
			for (int i = 0; i < count; i++) key += p + (i == count - 1 ? p.substring(0, sub) : "");
		}
		return key;
	}

	static String md5(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String token() {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}
}
