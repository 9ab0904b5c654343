package com.talbeno.pocketpill.pillreminder.model;

import com.google.a.a.c_2;

/**
 * Schedule for one medication; the four dose fields are floats, so fractional doses are kept as
 * given.
 */
public class DrugSchedule {

    @c_2(a = "repeat")
    public int repeat;

    /**
     * A long, unlike repeat, which is an int.
     */
    @c_2(a = "repeatArg")
    public long repeatArg;

    @c_2(a = "asNeeded")
    public boolean asNeeded;

    @c_2(a = "doseMorning")
    public float doseMorning;

    @c_2(a = "doseNoon")
    public float doseNoon;

    @c_2(a = "doseEvening")
    public float doseEvening;

    @c_2(a = "doseNight")
    public float doseNight;

    /**
     * The dates here are plain Strings; no format is checked in this class.
     */
    @c_2(a = "scheduleEnd")
    public String scheduleEnd;

    @c_2(a = "lastAutoIntakeCreationDate")
    public String lastAutoIntakeCreationDate;

    @c_2(a = "lastScheduleUpdateDate")
    public String lastScheduleUpdateDate;

    @c_2(a = "autoAddIntakes")
    public boolean autoAddIntakes;

    /**
     * An int, so it reads 0 until set.
     */
    @c_2(a = "sortRank")
    public int sortRank;

    @c_2(a = "repeatOrigin")
    public String repeatOrigin;
}
