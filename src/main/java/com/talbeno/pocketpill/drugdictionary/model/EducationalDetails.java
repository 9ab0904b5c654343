/*
 * Serializable education entry: college and degree strings with an int year.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EducationalDetails implements Serializable {

    @SerializedName("college")
    public String college;

    @SerializedName("degree")
    public String degree;

    /**
     * Primitive int, so a missing year reads as 0.
     */
    @SerializedName("year")
    public int year;

}
