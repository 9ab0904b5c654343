package com.talbeno.pocketpill.pillreminder.ui.calendar;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.pillreminder.ui.calendar.listener.DatePickerListener;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import java.util.Calendar;

/**
 * Week calendar: one week of days at a time (the arrows page to the week before or after, within
 * the range set by startDate/endDate). A tap on a day selects it (DatePickerListener.onSelectDate),
 * a tap on the month title asks for a date picker (onSelectPicker).
 * Arguments: PACKAGENAME and DATE_SELECTOR_BACKGROUND name the drawable behind the selected day;
 * CALENDER_TYPE is NORMAL_CALENDER (weeks begin on Sunday) or FDF_CALENDER (weeks begin on today's
 * week day).
 */
public class WeekCalendarFragment extends Fragment {
	public static final String PACKAGENAME = "package";
	public static final String CALENDER_TYPE = "calendar_type";
	public static final String DATE_SELECTOR_BACKGROUND = "date_selector_background";
	public static final int NORMAL_CALENDER = 0;
	public static final int FDF_CALENDER = 1;

	private LocalDate mStart = new LocalDate(1900, 1, 1);
	private LocalDate mEnd = new LocalDate(2100, 12, 31);
	private LocalDate mSelected = LocalDate.now();
	private LocalDate mWeekStart;
	private DatePickerListener mListener;
	private int mType = NORMAL_CALENDER;
	private int mSelectorRes;
	private TextView mMonth;
	private final TextView[] mDays = new TextView[7];

	public void startDate(int year, int month, int day) {
		mStart = new LocalDate(year, month, day);
	}

	public void endDate(int year, int month, int day) {
		mEnd = new LocalDate(year, month, day);
	}

	public void setCalenderListener(DatePickerListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the week of the date and selects the date. The listener hears of it once the calling
	 * code has run, as after a tap.
	 */
	public void setDateWeek(Calendar calendar) {
		mSelected = LocalDate.fromCalendarFields(calendar);
		mWeekStart = null;
		showWeek();
		if (mMonth != null) {
			mMonth.post(new Runnable() {
				@Override
				public void run() {
					notifySelected();
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Bundle args = getArguments();
		if (args != null) {
			mType = args.getInt(CALENDER_TYPE, NORMAL_CALENDER);
			final String background = args.getString(DATE_SELECTOR_BACKGROUND);
			if (background != null) {
				mSelectorRes = getResources().getIdentifier(background, "drawable", args.getString(PACKAGENAME));
			}
		}

		final View view = inflater.inflate(R.layout.pill_week_calendar, container, false);
		mMonth = (TextView) view.findViewById(R.id.pill_week_month);
		mMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onSelectPicker();
				}
			}
		});
		view.findViewById(R.id.pill_week_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveWeek(-7);
			}
		});
		view.findViewById(R.id.pill_week_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveWeek(7);
			}
		});

		final LinearLayout days = (LinearLayout) view.findViewById(R.id.pill_week_days);
		for (int i = 0; i != mDays.length; ++i) {
			final int index = i;
			mDays[i] = new TextView(getActivity());
			mDays[i].setGravity(Gravity.CENTER);
			mDays[i].setPadding(0, 16, 0, 16);
			mDays[i].setTextColor(0xFF212121);
			mDays[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectDay(mWeekStart.plusDays(index));
				}
			});
			days.addView(mDays[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		showWeek();
		return view;
	}

	private void moveWeek(int days) {
		final LocalDate weekStart = mWeekStart.plusDays(days);
		if (!weekStart.isAfter(mEnd) && !weekStart.plusDays(6).isBefore(mStart)) {
			mWeekStart = weekStart;
			showWeek();
		}
	}

	private void selectDay(LocalDate day) {
		if (day.isBefore(mStart) || day.isAfter(mEnd)) {
			return;
		}
		mSelected = day;
		showWeek();
		notifySelected();
	}

	private void notifySelected() {
		if (mListener != null) {
			mListener.onSelectDate(new LocalDateTime(mSelected.getYear(), mSelected.getMonthOfYear(), mSelected.getDayOfMonth(), 0, 0, 0));
		}
	}

	private void showWeek() {
		if (mMonth == null) {
			return;
		}
		if (mWeekStart == null) {
			// Sunday, or with FDF_CALENDER today's week day, on or before the selected date
			final int firstDay = mType == FDF_CALENDER ? LocalDate.now().getDayOfWeek() : 7;
			mWeekStart = mSelected.minusDays((mSelected.getDayOfWeek() - firstDay + 7) % 7);
		}
		mMonth.setText(mWeekStart.plusDays(3).toString("MMMM yyyy"));
		for (int i = 0; i != mDays.length; ++i) {
			final LocalDate day = mWeekStart.plusDays(i);
			mDays[i].setText(day.toString("EEE") + "\n" + day.getDayOfMonth());
			mDays[i].setEnabled(!day.isBefore(mStart) && !day.isAfter(mEnd));
			if (!day.equals(mSelected)) {
				mDays[i].setBackgroundColor(0);
			} else if (mSelectorRes != 0) {
				mDays[i].setBackgroundResource(mSelectorRes);
			} else {
				mDays[i].setBackgroundColor(getResources().getColor(R.color.pill_selected));
			}
		}
	}
}
