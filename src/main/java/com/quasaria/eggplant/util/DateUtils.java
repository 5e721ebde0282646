/*
 * Formats a Date as yyyy-MM-dd in the device's default time zone.
 */
package com.quasaria.eggplant.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static String dateToString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
