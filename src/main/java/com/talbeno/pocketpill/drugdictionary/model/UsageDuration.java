/*
 * Gson maps JSON into this pair of an integer duration and its unit string; DrugReview holds one
 * under durationOfUsage.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UsageDuration implements Serializable {

	@SerializedName("duration")
	public int duration;

	@SerializedName("durationUnit")
	public String durationUnit;
}
