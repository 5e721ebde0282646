package com.quasaria.eggplant.util;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Hashtable;
import java.util.Map;

public class MapJson {

	/**
	 * Signs the fields a web page hands over (a JSON object) the way getSign1 signs a request
	 * map: every field as a string. Returns "" when the text is not a JSON object.
	 */
	public static String getsignAfter(String json, Context context) {
		Map<String, String> map = new Hashtable<String, String>();
		try {
			JsonObject object = JsonParser.parseString(json).getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
				JsonElement value = entry.getValue();
				// JSON null fields are left out, so they are not signed.
				if (!value.isJsonNull()) {
					// Primitives use their string form, e.g. true gives "true"; objects and arrays
					// use compact JSON.
					map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure, a text that is not an object included, gives an empty signature.
			return "";
		}
		return EncryptUtil.getSign1(map);
	}
}
