/*
 * Builds a time from three wheels. The day wheel counts days after the midnight of the given date,
 * and the hour and minute wheels start at that date's time. onClick adds the chosen day offset to
 * that midnight, sets the hour and minute, and passes the milliseconds to the listener.
 */
package com.example.mbcorderapp.datedialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.example.mbcorderapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Picks a day (today and the following days), an hour and a minute. "设置" hands the chosen time
 * to the listener; "取消" and Back cancel the dialog.
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	/**
	 * The day wheel holds indexes 0 to 29: the given day and the 29 days after it.
	 */
	private static final int DAYS = 30;
	private NumberPicker mDatePicker;
	private NumberPicker mHourPicker;
	private NumberPicker mMinutePicker;
	private Calendar mToday;
	private OnDateTimeSetListener mOnDateTimeSetListener;

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}

	public DateTimePickerDialog(Context context, long date) {
		super(context);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		// mToday is a midnight copy, so a chosen time always has zero seconds and milliseconds. c
		// keeps the original hour and minute for the wheels' start values.
		mToday = (Calendar) c.clone();
		mToday.set(Calendar.HOUR_OF_DAY, 0);
		mToday.set(Calendar.MINUTE, 0);
		mToday.set(Calendar.SECOND, 0);
		mToday.set(Calendar.MILLISECOND, 0);

		View view = LayoutInflater.from(context).inflate(R.layout.datedialog, null);
		mDatePicker = (NumberPicker) view.findViewById(R.id.np_date);
		mHourPicker = (NumberPicker) view.findViewById(R.id.np_hour);
		mMinutePicker = (NumberPicker) view.findViewById(R.id.np_minute);

		SimpleDateFormat format = new SimpleDateFormat("MM月dd日 EEE");
		String[] dates = new String[DAYS];
		for (int i = 0; i < DAYS; i++) {
			Calendar day = (Calendar) mToday.clone();
			day.add(Calendar.DAY_OF_MONTH, i);
			dates[i] = format.format(day.getTime());
		}
		mDatePicker.setMinValue(0);
		mDatePicker.setMaxValue(DAYS - 1);
		mDatePicker.setDisplayedValues(dates);
		mDatePicker.setValue(0);
		mHourPicker.setMinValue(0);
		mHourPicker.setMaxValue(23);
		mHourPicker.setValue(c.get(Calendar.HOUR_OF_DAY));
		mMinutePicker.setMinValue(0);
		mMinutePicker.setMaxValue(59);
		mMinutePicker.setValue(c.get(Calendar.MINUTE));

		setView(view);
		setButton(BUTTON_POSITIVE, "设置", this);
		setButton(BUTTON_NEGATIVE, "取消", this);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
		mOnDateTimeSetListener = listener;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE) {
			Calendar c = (Calendar) mToday.clone();
			// Example: index 2, hour 14 and minute 30 give 14:30:00.000 on the second day after
			// the start date. Adding DAY_OF_MONTH rolls into the next month where needed.
			c.add(Calendar.DAY_OF_MONTH, mDatePicker.getValue());
			c.set(Calendar.HOUR_OF_DAY, mHourPicker.getValue());
			c.set(Calendar.MINUTE, mMinutePicker.getValue());
			if (mOnDateTimeSetListener != null)
				mOnDateTimeSetListener.OnDateTimeSet(this, c.getTimeInMillis());
			// the button closes the dialog after this
		} else {
			// cancel() runs the OnCancelListener, so the caller knows the picker is gone
			cancel();
		}
	}
}
