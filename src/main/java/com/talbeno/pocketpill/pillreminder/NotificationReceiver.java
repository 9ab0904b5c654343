/*
 * On each broadcast, prepares DoseEventDao and DoseTimeManager with the received context;
 * DoseTimeManager.init also sets the next dose alarm. It then takes the dose time from the intent,
 * or from the current time when the extra is missing. showDosesDue posts one notification for
 * today's untaken doses in that period. Finally every registered listener gets the end of the
 * previous period and the beginning of this one, in that order.
 */
package com.talbeno.pocketpill.pillreminder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.talbeno.pocketpill.pillreminder.activities.BottomBarActivity;
import com.talbeno.pocketpill.pillreminder.db.DoseEventDao;
import com.talbeno.pocketpill.pillreminder.db.DoseEventQueries;
import com.talbeno.pocketpill.pillreminder.db.Drug;
import com.talbeno.pocketpill.pillreminder.dose.DrugListFragment;
import com.talbeno.pocketpill.pillreminder.util.AlarmScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Woken by the alarm at the beginning of each dose time: lists the doses due in a notification
 * (a tap opens the pill reminder on that day), tells the registered listeners that one dose time
 * ended and the next began, and sets the alarm for the next dose time.
 */
public class NotificationReceiver extends BroadcastReceiver {
	public static final String EXTRA_DOSE_TIME = "dose_time";
	/**
	 * Notification channel id used on API 26 and later.
	 */
	private static final String CHANNEL_ID = "dose_reminders";
	/**
	 * One fixed id, so each new reminder replaces the one before it.
	 */
	private static final int NOTIFICATION_ID = 1;
	private static final String[] DOSE_TIME_NAMES = { "Morning", "Afternoon", "Evening", "Night" };

	/**
	 * Weakly held: a listener no longer referenced elsewhere drops out without unregistering, and
	 * registering the same listener twice keeps one entry.
	 */
	private static final Set<DoseTimeChangeListener> sListeners =
			Collections.newSetFromMap(new WeakHashMap<DoseTimeChangeListener, Boolean>());

	public interface DoseTimeChangeListener extends SystemEventReceiver.OnSystemTimeChangeListener {
		void onDoseTimeBegin(Date date, int doseTime);

		void onDoseTimeEnd(Date date, int doseTime);
	}

	public static void registerOnDoseTimeChangeListener(DoseTimeChangeListener listener) {
		sListeners.add(listener);
	}

	public static void unregisterOnDoseTimeChangeListener(DoseTimeChangeListener listener) {
		sListeners.remove(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Both are set up with this context before any query or dose-time lookup below.
		DoseEventDao.init(context);
		DoseTimeManager.init(context);

		final Date now = new Date();
		final Date today = AlarmScheduler.today();
		final int doseTime = intent.getIntExtra(EXTRA_DOSE_TIME, DoseTimeManager.getDoseTimePeriodIndex(now));

		showDosesDue(context, today, doseTime);

		// Iterates over a copy, so listeners may register or unregister from inside their
		// callbacks.
		for (DoseTimeChangeListener listener : new ArrayList<>(sListeners)) {
			// The previous period wraps around: for morning (0), (0 + 3) % 4 gives night (3).
			listener.onDoseTimeEnd(today, (doseTime + 3) % 4);
			listener.onDoseTimeBegin(today, doseTime);
		}
	}

	private static void showDosesDue(Context context, Date date, int doseTime) {
		final StringBuilder text = new StringBuilder();
		// A drug is listed when it is active, not as-needed, has a non-zero dose for this period
		// and date, and has no dose event recorded for that period on that date. Each listed drug
		// adds one "name: dose" line.
		for (Drug drug : DoseEventQueries.getAllDrugs(0)) {
			if (drug.isActive() && !drug.isAsNeeded() && !drug.getDose(doseTime, date).isZero()
					&& DoseEventQueries.findDoseEvents(drug, date, doseTime).isEmpty()) {
				if (text.length() != 0) {
					text.append('\n');
				}
				text.append(drug.getName()).append(": ").append(drug.getDose(doseTime));
			}
		}
		// With nothing due, no notification is posted.
		if (text.length() == 0) {
			return;
		}

		final Intent open = new Intent(context, BottomBarActivity.class);
		open.putExtra(BottomBarActivity.EXTRA_STARTED_FROM_NOTIFICATION, true);
		open.putExtra("redirecttab", "2");
		open.putExtra(DrugListFragment.ARG_DATE, date);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes each new intent's extras, including the
		// date, replace those of the earlier pending intent.
		final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26. Creating an existing channel again leaves it as it is.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Dose reminders",
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		// DOSE_TIME_NAMES is indexed by dose time, so doseTime must be 0 to 3.
		final String title = DOSE_TIME_NAMES[doseTime] + " doses due";
		nm.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.ic_popup_reminder)
				.setContentTitle(title)
				.setContentText(text.toString())
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text.toString()))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build());
	}
}
