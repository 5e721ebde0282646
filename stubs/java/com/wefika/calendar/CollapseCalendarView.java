// Stand-in for com.wefika.calendar.CollapseCalendarView (wefika's month/week calendar, as extended by this app with
// setData/setCurrentData/showChinaDay and the NextMonth/WeekMonth listeners), only the members the app calls. Built
// in code: a header with prev/next buttons and the month title, a Monday-first weekday row and the day grid (six
// weeks or one). Booked days get a dot, the selected day is filled. showChinaDay(true) adds a second line with the
// lunar day (初一…三十), computed with android.icu.util.ChineseCalendar.
package com.wefika.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.icu.util.Calendar;
import android.icu.util.ChineseCalendar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wefika.calendar.manager.CalendarManager;

import org.joda.time.LocalDate;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollapseCalendarView extends LinearLayout {

	public interface OnDateSelect {
		void onDateSelected(LocalDate date);
	}

	public interface NextMonth {
		void NextMonth(String data);
	}

	public interface WeekMonth {
		void WeekMonth(String data);
	}

	private static final int ACCENT = 0xFF9A6EB5;
	private static final String[] DIGITS = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

	private CalendarManager manager;
	private OnDateSelect listener;
	private NextMonth monthListener;
	private WeekMonth weekListener;
	private final Set<String> booked = new HashSet<String>();
	private boolean chinaDay;
	private ChineseCalendar lunar;
	private final TextView title;
	private final LinearLayout grid;

	public CollapseCalendarView(Context context) {
		this(context, null);
	}

	public CollapseCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		header.addView(button("<", -1));
		title = new TextView(context);
		// the header's month title is the view the app finds as R.id.title
		title.setId(getResources().getIdentifier("title", "id", context.getPackageName()));
		title.setGravity(Gravity.CENTER);
		header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		header.addView(button(">", 1));
		addView(header);
		LinearLayout names = new LinearLayout(context);
		for (String name : new String[] {"一", "二", "三", "四", "五", "六", "日"}) {
			TextView t = new TextView(context);
			t.setText(name);
			t.setGravity(Gravity.CENTER);
			names.addView(t, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(names);
		grid = new LinearLayout(context);
		grid.setOrientation(VERTICAL);
		addView(grid);
	}

	private Button button(String text, final int step) {
		Button b = new Button(getContext());
		b.setText(text);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (manager == null || !(step > 0 ? manager.next() : manager.prev())) {
					return;
				}
				populate();
				if (manager.getState() == CalendarManager.State.MONTH) {
					if (monthListener != null) {
						monthListener.NextMonth(manager.getActiveMonth().toString());
					}
				} else if (weekListener != null) {
					weekListener.WeekMonth(manager.getDays().get(0).toString());
				}
			}
		});
		return b;
	}

	public void init(CalendarManager manager) {
		this.manager = manager;
		populate();
	}

	public void setListener(OnDateSelect listener) {
		this.listener = listener;
	}

	public void setMonthListener(NextMonth monthListener) {
		this.monthListener = monthListener;
	}

	public void setWeekListener(WeekMonth weekListener) {
		this.weekListener = weekListener;
	}

	/** Marks the selected day, "yyyy-MM-dd". */
	public void setCurrentData(String data) {
		manager.setSelectedDay(LocalDate.parse(data));
		populate();
	}

	/** Marks the days that have bookings, "yyyy-MM-dd". */
	public void setData(List<String> data) {
		booked.clear();
		if (data != null) {
			booked.addAll(data);
		}
		populate();
	}

	public void showChinaDay(boolean show) {
		chinaDay = show;
		populate();
	}

	private void populate() {
		grid.removeAllViews();
		if (manager == null) {
			return;
		}
		LocalDate month = manager.getActiveMonth();
		title.setText(month.toString("yyyy年MM月"));
		LocalDate today = LocalDate.now();
		LinearLayout row = null;
		for (final LocalDate day : manager.getDays()) {
			if (row == null || row.getChildCount() == 7) {
				row = new LinearLayout(getContext());
				grid.addView(row);
			}
			LinearLayout cell = new LinearLayout(getContext());
			cell.setOrientation(VERTICAL);
			cell.setGravity(Gravity.CENTER);
			boolean selected = day.equals(manager.getSelectedDay());
			boolean inRange = manager.isInRange(day);
			int color = selected ? Color.WHITE : !inRange ? Color.LTGRAY
					: manager.getState() == CalendarManager.State.MONTH && day.getMonthOfYear() != month.getMonthOfYear() ? Color.GRAY
					: day.equals(today) ? ACCENT : Color.BLACK;
			TextView number = text(cell, String.valueOf(day.getDayOfMonth()), color, 16);
			if (day.equals(today)) {
				number.setTypeface(Typeface.DEFAULT_BOLD);
			}
			if (chinaDay) {
				text(cell, lunarDay(day), color, 10);
			}
			text(cell, "●", selected ? Color.WHITE : ACCENT, 6).setVisibility(booked.contains(day.toString()) ? VISIBLE : INVISIBLE);
			if (selected) {
				cell.setBackgroundColor(ACCENT);
			}
			if (inRange) {
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						manager.setSelectedDay(day);
						populate();
						if (listener != null) {
							listener.onDateSelected(day);
						}
					}
				});
			}
			row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	private TextView text(LinearLayout cell, String text, int color, int size) {
		TextView t = new TextView(getContext());
		t.setText(text);
		t.setTextColor(color);
		t.setTextSize(size);
		t.setGravity(Gravity.CENTER);
		cell.addView(t);
		return t;
	}

	private String lunarDay(LocalDate day) {
		if (lunar == null) {
			lunar = new ChineseCalendar();
		}
		lunar.setTimeInMillis(day.toDate().getTime());
		int d = lunar.get(Calendar.DAY_OF_MONTH);
		return d == 10 ? "初十" : d == 20 ? "二十" : d == 30 ? "三十" : new String[] {"初", "十", "廿"}[d / 10] + DIGITS[d % 10];
	}
}
