package com.talbeno.pocketpill.pillreminder.ui.calendar.util;

import com.talbeno.pocketpill.pillreminder.MedstacApplication;
import com.talbeno.pocketpill.pillreminder.ui.calendar.FirstDayOfWeek;

import org.b.a.n;

public class StartDateCalculator {

    n mStartDate, selectedDate;

    public StartDateCalculator() {
    }

    /**
     * Maps a three-letter lowercase day prefix to 1..6 for mon..sat; anything else, including
     * "sun", gives 0.
     */
    public static int mDateGap(String day) {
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
     * Also pushes the date to the application object when one exists, so each call overwrites the
     * shared selected date.
     */
    private void setStartDate(int year, int month, int days) {
        this.mStartDate = new n(year, month, days, 0, 0, 0);
        this.selectedDate = mStartDate;
        if (MedstacApplication.get() != null)
            MedstacApplication.get().setDate(selectedDate);
    }

    public void calculate(n selectedCal, int mType) {
        setStartDate(selectedCal.e(), selectedCal.f(), selectedCal.g());
        // Takes the first three letters of the day name, lowercased, so "Monday" becomes "mon" and
        // maps to 1.
        int day = mDateGap(selectedCal.j().g().substring(0, 3).toLowerCase());
        if (day != 0) {
            // With FDF_CALENDER the gap is reduced by a value read from the current time, so the
            // result depends on when this runs; otherwise the date simply moves forward by the
            // weekday number.
            int dateGap = mType == FirstDayOfWeek.FDF_CALENDER ? day - new n().j().f() : day;
            n cal = selectedCal.c(dateGap);
            setStartDate(cal.e(), cal.f(), cal.g());
        } else if (mType == FirstDayOfWeek.FDF_CALENDER) {
            int day_later = 7 - new n().j().f();
            // A zero offset would land on the selected date itself, which is already stored.
            if (day_later != 0) {
                n cal = selectedCal.c(day_later);
                setStartDate(cal.e(), cal.f(), cal.g());
            }
        }
    }

    public n getStartDate() {
        return mStartDate;
    }
}
