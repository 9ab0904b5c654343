/*
 * Gson model of a medication's schedule: repeat settings, one dose amount for each of four day
 * periods, and dates kept as unparsed strings.
 */
package com.talbeno.pocketpill.pillreminder.model;

import com.google.gson.annotations.SerializedName;

public class DrugSchedule {

    @SerializedName("repeat")
    public int repeat;

    @SerializedName("repeatArg")
    public long repeatArg;

    @SerializedName("asNeeded")
    public boolean asNeeded;

    /**
     * Fractional amounts are allowed for each period's dose.
     */
    @SerializedName("doseMorning")
    public float doseMorning;

    @SerializedName("doseNoon")
    public float doseNoon;

    @SerializedName("doseEvening")
    public float doseEvening;

    @SerializedName("doseNight")
    public float doseNight;

    @SerializedName("scheduleEnd")
    public String scheduleEnd;

    @SerializedName("lastAutoIntakeCreationDate")
    public String lastAutoIntakeCreationDate;

    @SerializedName("lastScheduleUpdateDate")
    public String lastScheduleUpdateDate;

    @SerializedName("autoAddIntakes")
    public boolean autoAddIntakes;

    @SerializedName("sortRank")
    public int sortRank;

    @SerializedName("repeatOrigin")
    public String repeatOrigin;
}
