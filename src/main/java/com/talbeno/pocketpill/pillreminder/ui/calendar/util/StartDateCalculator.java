/*
 * Works out a calendar's start date from a selected date and a calendar type, storing it at
 * midnight and passing it on to the application object when one exists. calculate is the only
 * entry point: it first sets the selected day itself, then may move it forward by a day gap
 * derived from the weekday. getStartDate returns null until calculate has run.
 */
package com.talbeno.pocketpill.pillreminder.ui.calendar.util;

import com.talbeno.pocketpill.pillreminder.MedstacApplication;
import com.talbeno.pocketpill.pillreminder.ui.calendar.WeekCalendarFragment;

import org.joda.time.LocalDateTime;

public class StartDateCalculator {

    LocalDateTime mStartDate, selectedDate;

    public StartDateCalculator() {
    }

    /**
     * Maps a lowercase three-letter day name to its offset from Sunday; any other text, "sun"
     * included, falls through to 0.
     */
    public static int daysAfterSunday(String day) {
        if (day.equals("mon")) {
            return 1;
        } else if (day.equals("tue")) {
            return 2;
        } else if (day.equals("wed")) {
            return 3;
        } else if (day.equals("thu")) {
            return 4;
        } else if (day.equals("fri")) {
            return 5;
        } else if (day.equals("sat")) {
            return 6;
        } else {
            return 0;
        }
    }

    /**
     * Both fields always hold the same value, so every call to calculate also overwrites the
     * application's date, up to twice per call.
     */
    private void setStartDate(int year, int month, int days) {
        this.mStartDate = new LocalDateTime(year, month, days, 0, 0, 0);
        this.selectedDate = mStartDate;
        if (MedstacApplication.get() != null)
            MedstacApplication.get().setDate(selectedDate);
    }

    public void calculate(LocalDateTime selectedCal, int type) {
        setStartDate(selectedCal.getYear(), selectedCal.getMonthOfYear(), selectedCal.getDayOfMonth());
        // The weekday name comes from Joda's getAsText in the default locale, so a name outside
        // the six English abbreviations yields 0, the same as Sunday.
        int day = daysAfterSunday(selectedCal.dayOfWeek().getAsText().substring(0, 3).toLowerCase());
        if (day != 0) {
            // Joda numbers Monday 1 to Sunday 7; for example, with a Wednesday selected (3) and
            // today a Tuesday (2), the FDF type gives a gap of 1, while other types add 3 days.
            int dateGap = type == WeekCalendarFragment.FDF_CALENDER ? day - new LocalDateTime().dayOfWeek().get() : day;
            LocalDateTime cal = selectedCal.plusDays(dateGap);
            setStartDate(cal.getYear(), cal.getMonthOfYear(), cal.getDayOfMonth());
        } else if (type == WeekCalendarFragment.FDF_CALENDER) {
            // A selected Sunday only moves under the FDF type, by 7 minus today's weekday; today
            // Friday (5) adds 2 days, while today Sunday (7) gives 0 and keeps the selected date.
            int daysLater = 7 - new LocalDateTime().dayOfWeek().get();
            if (daysLater != 0) {
                LocalDateTime cal = selectedCal.plusDays(daysLater);
                setStartDate(cal.getYear(), cal.getMonthOfYear(), cal.getDayOfMonth());
            }
        }
    }

    public LocalDateTime getStartDate() {
        return mStartDate;
    }
}
