package com.talbeno.pocketpill.pillreminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * After a change of the clock or time zone, or after a reboot, sets the dose alarm again and tells
 * the registered listeners the dose time that now applies.
 */
public class SystemEventReceiver extends BroadcastReceiver {

	public interface OnSystemTimeChangeListener {
		void onTimeChanged(int doseTime);
	}

	private static final Set<OnSystemTimeChangeListener> sListeners =
			Collections.newSetFromMap(new WeakHashMap<OnSystemTimeChangeListener, Boolean>());

	public static void registerOnSystemTimeChangeListener(OnSystemTimeChangeListener listener) {
		sListeners.add(listener);
	}

	public static void unregisterOnSystemTimeChangeListener(OnSystemTimeChangeListener listener) {
		sListeners.remove(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		DoseTimeManager.init(context);
		final int doseTime = DoseTimeManager.getDoseTimePeriodIndex(new Date());
		for (OnSystemTimeChangeListener listener : new ArrayList<>(sListeners)) {
			listener.onTimeChanged(doseTime);
		}
	}
}
