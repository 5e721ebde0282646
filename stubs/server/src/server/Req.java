// Replacement server: one parsed request.
package server;

import com.google.gson.JsonObject;
import java.util.Map;

public final class Req {
	public final JsonObject body;
	/** Host header of the request (with port when not the default): base for absolute URLs. */
	public final String host;
	/** File parts of a multipart request by part name. */
	final Map<String, Multipart.Part> files;

	Req(JsonObject body, Map<String, Multipart.Part> files, String host) {
		this.body = body;
		this.files = files;
		this.host = host == null ? "localhost" : host;
	}

	/** "" when absent/null; numbers rendered as strings. */
	public String str(String key) {
		return Api.text(body.get(key));
	}

	/** Accepts a number or a numeric string. */
	public int num(String key, int def) {
		try {
			return (int) Double.parseDouble(str(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The doctor row whose "UID" equals the body's UID, or null. */
	public JsonObject doctor() {
		String uid = str("UID");
		return uid.isEmpty() ? null : Store.byField("doctors", "UID", uid);
	}

	/** doctor() or ErrorCode 2. */
	public JsonObject need() {
		JsonObject d = doctor();
		if (d == null) throw new Api.Fail(2, "该账号已在别处登录");
		return d;
	}

	/** "http://<host><path>": an absolute URL on this server. */
	public String url(String path) {
		return "http://" + host + path;
	}

	/** Keeps the file of a multipart part and returns its absolute URL, or "" when the request has no such part. */
	public String saveFile(String part) {
		Multipart.Part p = files.get(part);
		if (p == null) return "";
		String path = "/upload/" + Store.newId() + (p.name().toLowerCase().endsWith(".jpg") ? ".jpg" : ".png");
		Store.FILES.put(path, p.data());
		return url(path);
	}
}
