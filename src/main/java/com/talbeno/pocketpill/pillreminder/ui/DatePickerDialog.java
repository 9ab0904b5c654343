/*
 * Wraps the platform date picker dialog so that callers pass in and get back Joda LocalDate
 * values. The constructor converts the date to the platform's month numbering. A click on the
 * positive button reads the picker back into a LocalDate and hands it to the listener.
 */
package com.talbeno.pocketpill.pillreminder.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import org.joda.time.LocalDate;

/**
 * The platform date picker dialog, working on Joda LocalDate.
 */
public class DatePickerDialog extends android.app.DatePickerDialog {

	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog dialog, LocalDate date);
	}

	private final OnDateSetListener mListener;

	public DatePickerDialog(Context context, LocalDate date, OnDateSetListener listener) {
		// Platform months run 0 to 11 and Joda months run 1 to 12, so March (3) goes in as 2. The
		// platform listener is null because the result is delivered from onClick.
		super(context, null, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
		mListener = listener;
	}

	public void setMinDate(LocalDate date) {
		// LocalDate.toDate() gives midnight of that day in the default time zone, sent as epoch
		// milliseconds.
		getDatePicker().setMinDate(date.toDate().getTime());
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		if (which == BUTTON_POSITIVE && mListener != null) {
			final DatePicker picker = getDatePicker();
			// Clearing focus commits a value still being typed into a picker field before the
			// year, month and day are read.
			picker.clearFocus();
			// The month is shifted back up by one, so a picker month of 2 becomes March.
			mListener.onDateSet(this, new LocalDate(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
		}
	}
}
