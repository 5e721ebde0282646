package com.quasaria.eggplant.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of the last loaded lists, so they can be shown while the network is down.
 * get returns null for a key never put.
 */
public class Db {

	/**
	 * Synchronized so screens and network callbacks can share it. Values are stored by reference,
	 * and a null value reads the same as a missing key.
	 */
	private static final Map<String, Object> cache = Collections.synchronizedMap(new HashMap<String, Object>());

	public static void put(String key, Object value) {
		cache.put(key, value);
	}

	public static Object get(String key) {
		return cache.get(key);
	}
}
