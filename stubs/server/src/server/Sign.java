// Replacement server: the request signature schemes (same algorithm as the app's util/EncryptUtil).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public enum Sign {
	/** getSign1(map): every body field but Signature, plus the caller's access token. */
	SIGN1,
	/** getSign(Nonce, Timestamp). */
	NONCE_TIME,
	/** getSign(map): every body field but Signature. */
	MAP,
	/** no check (chat relay, pages). */
	NONE;

	static final String KEY = "eggplant-1.4.2";

	/** MD5 hex of the key-sorted "k=v" pairs joined by "&", then "&key=" + KEY, then extra. */
	static String sign(Map<String, String> map, String extra) {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(map).entrySet())
			b.append(e.getKey()).append('=').append(e.getValue()).append('&');
		return Crypto.md5(b.append("key=").append(KEY).append(extra).toString());
	}

	boolean check(Req r) {
		String given = r.str("Signature");
		if (this == NONE) return true;
		if (this == NONCE_TIME) return given.equals(sign(Map.of("Nonce", r.str("Nonce"), "Timestamp", r.str("Timestamp")), ""));
		Map<String, String> map = new TreeMap<>();
		for (Map.Entry<String, JsonElement> e : r.body.entrySet())
			if (!e.getKey().equals("Signature")) map.put(e.getKey(), flat(e.getValue()));
		if (this == MAP) return given.equals(sign(map, ""));
		List<String> tokens = CoreApi.tokens(r.str("UID"));
		// calls that send the access token itself sign only Nonce and Timestamp
		if (!r.str("AccessToken").isEmpty() && tokens.contains(r.str("AccessToken")) && NONCE_TIME.check(r)) return true;
		for (String token : tokens)
			if (given.equals(sign(map, "&token=" + token))) return true;
		for (JsonObject s : Store.where("endedSessions", "UID", r.str("UID")))
			for (String k : new String[] { "Token", "PrevToken" })
				if (s.has(k) && given.equals(sign(map, "&token=" + s.get(k).getAsString()))) throw new Api.Fail(2, "该账号已在别处登录");
		return false;
	}

	/** A body value as the app signs it: arrays as their elements concatenated, objects as their keys in order, each followed by its value. */
	static String flat(JsonElement e) {
		if (e == null || e.isJsonNull()) return "";
		if (e.isJsonPrimitive()) return e.getAsString();
		StringBuilder b = new StringBuilder();
		if (e.isJsonArray())
			for (JsonElement i : e.getAsJsonArray()) b.append(flat(i));
		else
			for (Map.Entry<String, JsonElement> i : new TreeMap<>(e.getAsJsonObject().asMap()).entrySet())
				b.append(i.getKey()).append(flat(i.getValue()));
		return b.toString();
	}
}
