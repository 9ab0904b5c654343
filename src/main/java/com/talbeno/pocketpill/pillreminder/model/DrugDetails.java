/*
 * Gson model of a medication's drug details, mapped by the serialized names; form and tabletColor
 * are plain ints and expiryDate is kept as unparsed text.
 */
package com.talbeno.pocketpill.pillreminder.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model for the drug details of a medication
 */
public class DrugDetails {

    @SerializedName("name")
    public String name;

    @SerializedName("form")
    public int form;

    @SerializedName("tabletColor")
    public int tabletColor;

    @SerializedName("expiryDate")
    public String expiryDate;

    @SerializedName("drugServerKey")
    public String drugServerKey;
}
