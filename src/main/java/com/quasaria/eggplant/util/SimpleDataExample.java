/*
 * Records and shows pull-to-refresh times, and compares dates and clock times with now. setFormat
 * stores the current time as text in preferences under a caller-chosen key. getFormat stops the
 * list's refresh and load-more animations and shows the stored text. getsetFormat runs the two in
 * that order, so the list shows the time just saved. The two date checks read now in the "GMT+8"
 * zone, while the hour check uses the default Calendar.
 */
package com.quasaria.eggplant.util;

import android.content.Context;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SimpleDataExample {
	/**
	 * 设置时间的格式
	 */
	public static void setFormat(String classifyId, Context context) {
		// Four spaces separate the date from the time, and getFormat shows this text exactly as
		// stored.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd    HH:mm:ss");
		String date = sDateFormat.format(new Date());
		// 利用SharedPreferences记录刷新时间
		PreferencesUtil.putPreferences(classifyId, date, context);
	}

	public static void getFormat(String classifyId, Context context,
			XListView listView) {
		// 刷新完成后停止刷新动作 并设置刷新显示的时间
		listView.stopRefresh();
		listView.stopLoadMore();
		// Falls back to a fixed default string when nothing has been saved under this key yet.
		String time = PreferencesUtil.getPreferences(classifyId, "\ufffd]\ufffd\u043c\ufffd\ufffdd", context); // 读取记录的刷新时间
		listView.setRefreshTime(time);
	}

	public static void getsetFormat(String type, Context context,
			XListView listView) {// 设置和获取方法
		setFormat(type, context);
		getFormat(type, context, listView);
	}

	// 比较时间大小，日期不晚于今天时返回true
	public static boolean getJudge(int year, int month, int monthDay) {
		boolean flag = false;
		Time time = new Time("GMT+8");
		time.setToNow();
		int currentYear = time.year;
		int currentMonth = time.month;
		int currentDay = time.monthDay;

		// Time.month counts from 0, so the month argument is taken as 1-based. Example: today is
		// day 10 of the third month (time.month 2). Then (same year, 3, 10) gives true and (same
		// year, 3, 11) gives false.
		if (!(year > currentYear || year == currentYear
				&& month > currentMonth + 1 || year == currentYear
				&& month == currentMonth + 1 && monthDay > currentDay)) {
			return flag = true;
		}
		return flag;
	}
	
	
//比较日期与当前时间，日期不早于今天时返回true
		public static boolean getJudgedata(int year, int month, int monthDay) {
			boolean flag = false;

			Time time = new Time("GMT+8");
			time.setToNow();
			int currentYear = time.year;
			int currentMonth = time.month;
			int currentDay = time.monthDay;

			// Uses the same tests as getJudge but with >= on the day, so today itself gives true
			// and any earlier date gives false.
			if (year > currentYear || year == currentYear
					&& month > currentMonth + 1 || year == currentYear
					&& month == currentMonth + 1 && monthDay >= currentDay) {
				return flag = true;
			}
			return flag;
		}


	

	public static boolean getJudgeTime(int hour, int minute) {
		boolean flag = false;
		Calendar c = Calendar.getInstance();
		int currenthour = c.get(c.HOUR_OF_DAY);// 获取当前小时数(24小时制)
		int currentminute = c.get(c.MINUTE);// 获取当前分钟
		// Only hour and minute are compared, so the date plays no part. The current minute counts
		// as true, and any earlier time of day gives false.
		if (hour > currenthour
				|| ((hour == currenthour) && minute >= currentminute)) {
			return flag = true;
		}
		return flag;
	}

}
