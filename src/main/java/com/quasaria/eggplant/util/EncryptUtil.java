package com.quasaria.eggplant.util;

import java.util.Hashtable;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.login.activity.entity.TokenTime;

/**
 * Request signatures (the replacement server checks them the same way): MD5 hex of the key-sorted
 * "k=v" pairs joined by "&", then "key=" + KEY, and for getSign1 "&token=" + the access token.
 */
public class EncryptUtil {

	private static final String KEY = "eggplant-1.4.2";
	private static final Random RANDOM = new Random();

	/** 获取签名四位随机数 */
	public static String getNonce() {
		// Zero-padded to four digits, e.g. 42 gives "0042".
		return String.format("%04d", RANDOM.nextInt(10000));
	}

	/** 获取当前时间: seconds since 1970. */
	public static String getTime() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** Pre-login signature over Nonce and Timestamp only. */
	public static String getSign(String nonce, String timestamp) {
		// Hashtable throws on a null nonce or timestamp. Insertion order doesn't matter because
		// sign sorts the keys.
		Map<String, String> map = new Hashtable<String, String>();
		map.put("Nonce", nonce);
		map.put("Timestamp", timestamp);
		return getSign(map);
	}

	/** Signature over every field of map (the body without Signature). */
	public static String getSign(Map<String, String> map) {
		return sign(map, "");
	}

	/** Signature of a logged-in call: the fields plus the access token of TokenTime row 1. */
	public static String getSign1(Map<String, String> map) {
		TokenTime tokenTime = Eggplant.db.findById(1, TokenTime.class);
		// A missing row or token signs with an empty token instead of failing.
		String token = tokenTime == null || tokenTime.getAccessToken() == null ? "" : tokenTime.getAccessToken();
		return sign(map, "&token=" + token);
	}

	/** The same entries, iterated in ascending key order. */
	public static <V> Map<String, V> sortMapByKeyObj(Map<String, V> map) {
		return new TreeMap<String, V>(map);
	}

	private static String sign(Map<String, String> map, String extra) {
		StringBuilder text = new StringBuilder();
		// Keys are sorted as Java strings, so upper case comes before lower. E.g. {Timestamp=99,
		// Nonce=1234} gives "Nonce=1234&Timestamp=99&key=" + KEY + extra.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(map).entrySet()) {
			text.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		// extra follows the key, so the token is always the last part signed.
		return MD5.digest(text.append("key=").append(KEY).append(extra).toString());
	}
}
