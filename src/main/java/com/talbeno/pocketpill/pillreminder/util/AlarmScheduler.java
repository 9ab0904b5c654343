package com.talbeno.pocketpill.pillreminder.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talbeno.pocketpill.pillreminder.DoseTimeManager;
import com.talbeno.pocketpill.pillreminder.NotificationReceiver;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic of the pill reminder, and the alarm that wakes NotificationReceiver at the
 * beginning of the next dose time.
 */
public class AlarmScheduler {

	/** Returns date moved by amount units of the Calendar field. */
	public static Date add(Date date, int field, int amount) {
		final Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(field, amount);
		return cal.getTime();
	}

	/** Today at midnight. */
	public static Date today() {
		return startOfDay(new Date());
	}

	public static Date startOfDay(Date date) {
		final Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/** Milliseconds from the midnight before date. */
	public static int getOffsetFromMidnight(Date date) {
		return (int) (date.getTime() - startOfDay(date).getTime());
	}

	/**
	 * Sets the alarm for the next beginning of a dose time; it replaces any earlier one.
	 */
	public static void scheduleNextDoseTime(Context context) {
		final Date now = new Date();
		final int doseTime = DoseTimeManager.getNextDoseTimePeriodIndex(now);
		final Date begin = DoseTimeManager.getNextDoseTimeBegin(now);

		final Intent intent = new Intent(context, NotificationReceiver.class);
		intent.putExtra(NotificationReceiver.EXTRA_DOSE_TIME, doseTime);
		final PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, begin.getTime(), operation);
	}
}
