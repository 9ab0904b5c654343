package com.talbeno.pocketpill.pillreminder.util;

/**
 * Sent on the EventBus after a dose was taken or untaken: the day's list reloads (if reload is set)
 * and shows the page at viewPagerPosition.
 */
public class DoseRefreshEvent {
	public boolean reload;
	public int viewPagerPosition;
}
