/*
 * Replaces the minute column of the time picker with only "00" and "30". The picker starts on "30"
 * for minutes 30 to 59, so 10:45 shows as 10:30.
 */
package com.quasaria.eggplant.appointment.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.NumberPicker;

/**
 * 预约时间选择：分钟只有整点和半点两项，选中的下标 0 / 1 作为分钟回传（偶数为整点，奇数为半点）
 */
public class TimeDialog extends TimePickerDialog {
	private int minute;

	public TimeDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
		super(context, listener, hourOfDay, minute, is24HourView);
		this.minute = minute;
	}

	@Override
	public void show() {
		// The dialog's views exist only after the dialog is shown, so the minute picker is looked
		// up after super.show().
		super.show();
		View view = findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
		// If the platform layout has no NumberPicker with the id "minute", the full minute list
		// stays.
		if (view instanceof NumberPicker) {
			NumberPicker picker = (NumberPicker) view;
			// The range must shrink to 0..1 before the two labels are set, because NumberPicker
			// rejects a label array shorter than its range, which is still 0..59 at this point.
			picker.setMinValue(0);
			picker.setMaxValue(1);
			picker.setDisplayedValues(new String[] { "00", "30" });
			picker.setValue(minute >= 30 ? 1 : 0);
		}
	}
}
