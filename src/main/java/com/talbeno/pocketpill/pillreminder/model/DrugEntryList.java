package com.talbeno.pocketpill.pillreminder.model;

import java.util.Date;

/**
 * The form in which the day's list is handed to a dose page: an item and the day it is shown for.
 */
public class DrugEntryList {
	public static class DrugEntry<T> {
		public T item;
		public Date date;

		public DrugEntry(T item, Date date) {
			this.item = item;
			this.date = date;
		}
	}
}
