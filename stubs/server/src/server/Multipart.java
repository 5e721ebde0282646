// Replacement server: multipart/form-data bodies (Ion setMultipartParameter / setMultipartFile).
package server;

import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

final class Multipart {
	record Part(String name, byte[] data) {}

	/** Text parts go into the returned object, file parts (those with a filename) into files. */
	static JsonObject parse(String type, byte[] raw, Map<String, Part> files) {
		JsonObject body = new JsonObject();
		byte[] sep = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(raw, sep, 0);
		while (at >= 0) {
			int start = at + sep.length + 2, next = indexOf(raw, sep, start);
			if (next < 0) break;
			int head = indexOf(raw, "\r\n\r\n".getBytes(), start);
			String headers = new String(raw, start, head - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(raw, head + 4, next - 2);
			String name = attr(headers, "name"), file = attr(headers, "filename");
			if (file != null) files.put(name, new Part(file, data));
			else if (name != null) body.addProperty(name, new String(data, StandardCharsets.UTF_8));
			at = next;
		}
		return body;
	}

	static String attr(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}
}
