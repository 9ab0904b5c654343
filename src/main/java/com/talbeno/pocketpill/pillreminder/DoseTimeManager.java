package com.talbeno.pocketpill.pillreminder;

import android.content.Context;
import android.preference.PreferenceManager;

import com.talbeno.pocketpill.pillreminder.util.AlarmScheduler;

import java.util.Calendar;
import java.util.Date;

/**
 * The four dose times (0 morning, 1 noon, 2 evening, 3 night). Each begins at the time set in the
 * settings (R.xml.settings, "HH:mm") and lasts until the next one begins; the night lasts until the
 * next morning.
 */
public class DoseTimeManager {
	private static final String[] PREF_KEYS = { "time_morning", "time_noon", "time_evening", "time_night" };
	private static final String[] DEFAULT_TIMES = { "08:00", "13:00", "18:00", "21:00" };
	private static final long MINUTE = 60 * 1000L;
	private static final long DAY = 24 * 60 * MINUTE;

	private static Context sContext;

	/** Loads the dose times and sets the alarm for the next one. */
	public static void init() {
		init(MedstacApplication.get());
	}

	public static void init(Context context) {
		if (context == null) {
			return;
		}
		sContext = context.getApplicationContext();
		AlarmScheduler.scheduleNextDoseTime(sContext);
	}

	/** Minutes from midnight at which the dose time begins. */
	private static int getBeginMinutes(int doseTime) {
		String value = DEFAULT_TIMES[doseTime];
		if (sContext != null) {
			value = PreferenceManager.getDefaultSharedPreferences(sContext).getString(PREF_KEYS[doseTime], value);
		}
		try {
			final String[] hm = value.trim().split(":");
			final int h = Integer.parseInt(hm[0]);
			final int m = Integer.parseInt(hm[1]);
			if (h >= 0 && h < 24 && m >= 0 && m < 60) {
				return h * 60 + m;
			}
		} catch (RuntimeException e) {
			// falls through to the default
		}
		final String[] hm = DEFAULT_TIMES[doseTime].split(":");
		return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
	}

	/** Milliseconds from midnight at which the dose time ends; the night's end lies on the next day. */
	public static long getTrueDoseTimeEndOffset(int doseTime) {
		if (doseTime == 3) {
			return getBeginMinutes(0) * MINUTE + DAY;
		}
		return getBeginMinutes(doseTime + 1) * MINUTE;
	}

	/** The dose time that time lies in; before the morning it is still the night. */
	public static int getDoseTimePeriodIndex(Date time) {
		final int minutes = AlarmScheduler.getOffsetFromMidnight(time) / (int) MINUTE;
		for (int i = 3; i >= 0; --i) {
			if (minutes >= getBeginMinutes(i)) {
				return i;
			}
		}
		return 3;
	}

	public static int getNextDoseTimePeriodIndex(Date time) {
		return (getDoseTimePeriodIndex(time) + 1) % 4;
	}

	/** The next moment after time at which a dose time begins. */
	public static Date getNextDoseTimeBegin(Date time) {
		final int minutes = getBeginMinutes(getNextDoseTimePeriodIndex(time));
		final Calendar cal = Calendar.getInstance();
		cal.setTime(AlarmScheduler.startOfDay(time));
		cal.set(Calendar.HOUR_OF_DAY, minutes / 60);
		cal.set(Calendar.MINUTE, minutes % 60);
		if (!cal.getTime().after(time)) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return cal.getTime();
	}

	public static DoseTimeInfo getDoseTimeInfo() {
		final Date now = new Date();
		return new DoseTimeInfo(now, AlarmScheduler.startOfDay(now), getDoseTimePeriodIndex(now));
	}

	public static class DoseTimeInfo {
		private final Date mCurrentTime;
		private final Date mDisplayDate;
		private final int mDoseTimePeriodIndex;

		DoseTimeInfo(Date currentTime, Date displayDate, int doseTimePeriodIndex) {
			mCurrentTime = currentTime;
			mDisplayDate = displayDate;
			mDoseTimePeriodIndex = doseTimePeriodIndex;
		}

		public Date currentTime() {
			return mCurrentTime;
		}

		/** The day whose doses are shown now (today). */
		public Date displayDate() {
			return mDisplayDate;
		}

		public int doseTimePeriodIndex() {
			return mDoseTimePeriodIndex;
		}
	}
}
