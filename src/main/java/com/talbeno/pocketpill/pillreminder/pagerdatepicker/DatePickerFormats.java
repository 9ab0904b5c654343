/*
 * Holds one shared date format, day-month-year with dashes, for the date picker code.
 */
package com.talbeno.pocketpill.pillreminder.pagerdatepicker;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DatePickerFormats {
	/**
	 * Locale.US keeps the month and year digits in ASCII whatever the device locale is.
	 */
	public static final SimpleDateFormat DATE_PICKER_DD_MM_YYYY_FORMAT = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
}
