/*
 * Gson maps JSON into this professional profile. About, education, year of passing, awards and
 * memberships are all kept as free text, so yearOfPassing is a String, not a number.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProfessionalProfile implements Serializable {

	@SerializedName("about")
	public String about;

	@SerializedName("education")
	public String education;

	@SerializedName("yearOfPassing")
	public String yearOfPassing;

	@SerializedName("awards")
	public String awards;

	@SerializedName("memberships")
	public String memberships;
}
