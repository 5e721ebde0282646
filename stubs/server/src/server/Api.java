// Replacement server: routing, request parsing, signature check and replies.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Api {
	public interface Handler { JsonObject handle(Req r) throws Exception; }
	/** A GET page (H5): query parameters arrive in Req.body; answers text/html. */
	public interface Page { String html(Req r) throws Exception; }

	/** Thrown by a handler to answer {ErrorCode: code, ErrorMessage: message}. */
	public static final class Fail extends RuntimeException {
		final int code;
		public Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	record Route(Sign sign, Handler handler, Page page) {}

	static final Map<String, Route> ROUTES = new HashMap<>();
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final File WWW = new File("stubs/server/www");

	public static void on(String path, Handler h) {
		on(path, Sign.SIGN1, h);
	}

	public static void on(String path, Sign scheme, Handler h) {
		ROUTES.put(path.toLowerCase(Locale.ROOT), new Route(scheme, h, null));
	}

	/** A page by its full path (e.g. "/Patient/GetPatientCase"), whatever the host. */
	public static void page(String path, Page p) {
		ROUTES.put(path.toLowerCase(Locale.ROOT), new Route(Sign.NONE, null, p));
	}

	public static JsonObject ok() {
		return fail(0, "成功");
	}

	public static JsonObject fail(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("ErrorCode", code);
		o.addProperty("ErrorMessage", message);
		return o;
	}

	/** "/1.4.2/api/Patient/X" and "/api/Patient/X" → "/patient/x"; any other path stays whole. */
	static String key(String path) {
		String p = path.toLowerCase(Locale.ROOT);
		int i = p.indexOf("/api/");
		return i >= 0 ? p.substring(i + 4) : p;
	}

	static void serve(HttpExchange x) {
		try {
			String path = x.getRequestURI().getPath();
			byte[] raw = x.getRequestBody().readAllBytes();
			Route route = ROUTES.get(key(path));
			boolean get = x.getRequestMethod().equals("GET");
			if (route == null || route.page != null && !get) {
				byte[] file = get ? staticFile(path) : null;
				if (file == null) reply(x, 404, "text/plain", ("not found: " + path).getBytes());
				else reply(x, 200, type(path), file);
				return;
			}
			Map<String, Multipart.Part> files = new HashMap<>();
			JsonObject body = get ? query(x.getRequestURI().getRawQuery()) : parse(x, raw, files);
			Req r = new Req(body, files, x.getRequestHeaders().getFirst("Host"));
			synchronized (Main.LOCK) {
				if (route.page != null) {
					reply(x, 200, "text/html; charset=utf-8", route.page.html(r).getBytes(StandardCharsets.UTF_8));
					return;
				}
				JsonObject out;
				try {
					out = route.sign.check(r) ? route.handler.handle(r) : fail(3, "签名错误");
				} catch (Fail f) {
					out = fail(f.code, f.getMessage());
				}
				reply(x, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				reply(x, 200, "application/json; charset=utf-8", GSON.toJson(fail(-1, "系统错误: " + e)).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		} finally {
			x.close();
		}
	}

	static JsonObject parse(HttpExchange x, byte[] raw, Map<String, Multipart.Part> files) {
		String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/")) return Multipart.parse(type, raw, files);
		String text = new String(raw, StandardCharsets.UTF_8).trim();
		if (text.startsWith("{")) return JsonParser.parseString(text).getAsJsonObject();
		return query(text);
	}

	/** "a=1&b=2" (url-encoded) as a JSON object of strings. */
	static JsonObject query(String q) {
		JsonObject o = new JsonObject();
		if (q != null && !q.isEmpty())
			for (String pair : q.split("&")) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
				o.addProperty(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		return o;
	}

	static byte[] staticFile(String path) throws Exception {
		synchronized (Main.LOCK) {
			byte[] up = Store.FILES.get(path);
			if (up != null) return up;
		}
		File f = new File(WWW, path.startsWith("/") ? path.substring(1) : path);
		if (path.contains("..") || !f.isFile()) return null;
		return Files.readAllBytes(f.toPath());
	}

	static String type(String path) {
		String p = path.toLowerCase(Locale.ROOT);
		if (p.endsWith(".html") || p.endsWith(".htm")) return "text/html; charset=utf-8";
		if (p.endsWith(".png")) return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
		if (p.endsWith(".mp4")) return "video/mp4";
		if (p.endsWith(".json")) return "application/json; charset=utf-8";
		return "application/octet-stream";
	}

	static void reply(HttpExchange x, int status, String type, byte[] body) throws Exception {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		x.getResponseBody().write(body);
	}

	/** Body text of an element as the app's map holds it: strings as is, other values as JSON text. */
	static String text(JsonElement e) {
		if (e == null || e.isJsonNull()) return "";
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}
}
