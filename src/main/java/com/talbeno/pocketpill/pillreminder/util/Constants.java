package com.talbeno.pocketpill.pillreminder.util;

/**
 * Dose times and week-day names of the pill reminder. Bit i of a week-day mask stands for the
 * day at index i of the name arrays (Monday first).
 */
public class Constants {

    /**
     * Morning, noon, evening and night, the indices Drug.getDose/setDose take.
     */
    public static final int[] DOSE_TIMES = {0, 1, 2, 3};

    public static final String[] SHORT_WEEK_DAY_NAMES = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    public static final String[] LONG_WEEK_DAY_NAMES = {"Monday", "Tuesday", "Wednesday", "Thursday",
            "Friday", "Saturday", "Sunday"};
}
