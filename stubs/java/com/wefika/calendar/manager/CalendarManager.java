// Stand-in for com.wefika.calendar.manager.CalendarManager (the wefika CollapseCalendarView's model), only what the
// app and the stand-in view use: the selected day, month or week state, the shown unit and its moves within
// [minDate, maxDate].
package com.wefika.calendar.manager;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

public class CalendarManager {

	public enum State {
		MONTH, WEEK
	}

	private final State state;
	private final LocalDate minDate, maxDate;
	private LocalDate selected;
	// A day in the unit shown: the 1st of the month in MONTH state, any day of the week in WEEK state.
	private LocalDate active;

	public CalendarManager(LocalDate selected, State state, LocalDate minDate, LocalDate maxDate) {
		this.selected = selected;
		this.state = state;
		this.minDate = minDate;
		this.maxDate = maxDate;
		active = state == State.MONTH ? selected.withDayOfMonth(1) : selected;
	}

	public State getState() {
		return state;
	}

	public LocalDate getActiveMonth() {
		return active.withDayOfMonth(1);
	}

	public LocalDate getSelectedDay() {
		return selected;
	}

	public void setSelectedDay(LocalDate selected) {
		this.selected = selected;
	}

	public boolean isInRange(LocalDate day) {
		return !day.isBefore(minDate) && !day.isAfter(maxDate);
	}

	/** The days shown, whole weeks from Monday to Sunday. */
	public List<LocalDate> getDays() {
		LocalDate last = state == State.MONTH ? active.dayOfMonth().withMaximumValue() : active;
		List<LocalDate> days = new ArrayList<LocalDate>();
		for (LocalDate d = active.withDayOfWeek(DateTimeConstants.MONDAY); !d.isAfter(last.withDayOfWeek(DateTimeConstants.SUNDAY)); d = d.plusDays(1)) {
			days.add(d);
		}
		return days;
	}

	public boolean next() {
		return move(1);
	}

	public boolean prev() {
		return move(-1);
	}

	private boolean move(int step) {
		LocalDate next = state == State.MONTH ? active.plusMonths(step) : active.plusWeeks(step);
		LocalDate first = state == State.MONTH ? next : next.withDayOfWeek(DateTimeConstants.MONDAY);
		LocalDate last = state == State.MONTH ? next.dayOfMonth().withMaximumValue() : next.withDayOfWeek(DateTimeConstants.SUNDAY);
		if (first.isAfter(maxDate) || last.isBefore(minDate)) {
			return false;
		}
		active = next;
		return true;
	}
}
