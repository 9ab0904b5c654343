/*
 * Gson maps JSON into this review of a drug. It holds the reason for use, gender, age, user type,
 * comments, satisfaction and side-effect scores, and how long the drug was used.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DrugReview implements Serializable {

	@SerializedName("reasonForTakingOrPrescribing")
	public String reasonForTakingOrPrescribing   ;

	@SerializedName("gender")
	public String gender   ;

	/**
	 * The JSON key durationOfUsage maps to a UsageDuration, which holds a number plus a unit
	 * string, not a single value.
	 */
	@SerializedName("durationOfUsage")
	public UsageDuration drugRatingUsageDuration;

	/**
	 * This score and sideEffects are ints, so when the JSON leaves them out they read as 0, the
	 * same as a real zero.
	 */
	@SerializedName("satisfactionLevel")
	public int satisfactionLevel;

	@SerializedName("comments")
	public String comments;

	@SerializedName("userType")
	public String userType;

	@SerializedName("sideEffects")
	public int sideEffects;

	@SerializedName("age")
	public int age;
}
