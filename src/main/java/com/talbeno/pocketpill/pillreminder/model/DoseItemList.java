package com.talbeno.pocketpill.pillreminder.model;

import com.talbeno.pocketpill.pillreminder.db.Drug;

import java.util.Date;

/**
 * The form in which a dose page reads back its list (the JSON shape of DrugEntryList.DrugEntry).
 */
public class DoseItemList {
	public static class DoseItem {
		public Drug item;
		public Date date;
	}
}
