package com.quasaria.eggplant.util;

public class DataUtil {

	// Now in epoch seconds, the unit of the token's Expires
	public static long getTime() {
		// Integer division drops the milliseconds, e.g. 1999 ms gives 1.
		return System.currentTimeMillis() / 1000;
	}

	// Now in epoch milliseconds, kept as a chat row's lasetime (sorts as a number column)
	public static long getTimeMillis() {
		return System.currentTimeMillis();
	}
}
