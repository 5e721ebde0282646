// Replacement server: the in-memory tables (seeded from stubs/server/seed/*.json).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Store {
	static final Map<String, List<JsonObject>> TABLES = new HashMap<>();
	/** Uploaded files by URL path. */
	static final Map<String, byte[]> FILES = new HashMap<>();
	static int seq = 100000;

	public static List<JsonObject> table(String name) {
		return TABLES.computeIfAbsent(name, k -> new ArrayList<>());
	}

	public static String newId() {
		return String.valueOf(++seq);
	}

	public static JsonObject byField(String table, String field, String value) {
		for (JsonObject row : table(table))
			if (Api.text(row.get(field)).equals(value)) return row;
		return null;
	}

	public static List<JsonObject> where(String table, String field, String value) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject row : table(table))
			if (Api.text(row.get(field)).equals(value)) out.add(row);
		return out;
	}

	/** The rows of page PageIndex (1-based) of size PageSize; all rows when PageSize is absent. */
	public static JsonArray page(List<JsonObject> rows, Req r) {
		return page(rows, r.num("PageIndex", 1), r.num("PageSize", 0));
	}

	/** The rows of page index (1-based) of the given size; all rows when size is 0. */
	public static JsonArray page(List<JsonObject> rows, int index, int size) {
		index = Math.max(1, index);
		JsonArray out = new JsonArray();
		int from = size > 0 ? (index - 1) * size : 0, to = size > 0 ? Math.min(rows.size(), from + size) : rows.size();
		for (int i = from; i < to; i++) out.add(rows.get(i));
		return out;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static void load(File dir) throws Exception {
		File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
		if (files == null) return;
		Arrays.sort(files);
		for (File f : files) {
			JsonObject o = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
			for (Map.Entry<String, JsonElement> t : o.entrySet())
				for (JsonElement row : t.getValue().getAsJsonArray()) table(t.getKey()).add(row.getAsJsonObject());
		}
	}
}
