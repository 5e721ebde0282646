// Replacement server: the request signature schemes (same algorithm as the app's util/EncryptUtil).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
			if (!e.getKey().equals("Signature")) map.put(e.getKey(), r.str(e.getKey()));
		if (this == MAP) return given.equals(sign(map, ""));
		for (String token : CoreApi.tokens(r.str("UID")))
			if (given.equals(sign(map, "&token=" + token))) return true;
		for (JsonObject s : Store.where("endedSessions", "UID", r.str("UID")))
			for (String k : new String[] { "Token", "PrevToken" })
				if (s.has(k) && given.equals(sign(map, "&token=" + s.get(k).getAsString()))) throw new Api.Fail(2, "该账号已在别处登录");
		return false;
	}
}
