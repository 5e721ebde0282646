package com.quasaria.eggplant.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FriendTimeUtl {

	/**
	 * A chat row's last-message time (epoch ms from DataUtil.getTimeMillis): "HH:mm" today,
	 * "昨天" yesterday, "MM-dd" this year, else "yyyy-MM-dd"; "" when unset.
	 */
	public static String FriendTime(long time) {
		// Zero or negative means no message yet.
		if (time <= 0) {
			return "";
		}
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
		Date now = new Date();
		if (day.equals(new SimpleDateFormat("yyyy-MM-dd").format(now))) {
			return new SimpleDateFormat("HH:mm").format(new Date(time));
		}
		// Yesterday is taken as 24 hours back, and days are in the default time zone.
		if (day.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(now.getTime() - 24 * 3600 * 1000L)))) {
			return "昨天";
		}
		if (day.startsWith(new SimpleDateFormat("yyyy").format(now))) {
			// Drops the year and dash, keeping MM-dd.
			return day.substring(5);
		}
		return day;
	}
}
