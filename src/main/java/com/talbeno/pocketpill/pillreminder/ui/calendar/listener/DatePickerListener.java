/*
 * Callback contract a date picker uses to report that the picker was selected or a date was
 * chosen.
 */
package com.talbeno.pocketpill.pillreminder.ui.calendar.listener;

import org.joda.time.LocalDateTime;

public abstract class DatePickerListener {
    public abstract void onSelectPicker();
    public abstract void onSelectDate(LocalDateTime date);
}
