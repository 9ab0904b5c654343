/*
 * Gson maps JSON into this brand record. The JSON keys are capitalized, and the record has a
 * string _id. Each field name copies its key exactly.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BrandSavings implements Serializable {

	@SerializedName("_id")
	public String _id;

	@SerializedName("Generic_id")
	public int Generic_id;

	@SerializedName("ServerKey")
	public int ServerKey;

	@SerializedName("Name")
	public String Name;

	@SerializedName("Generic_Name")
	public String Generic_Name;

	@SerializedName("IsActive")
	public boolean IsActive;

	@SerializedName("IsCombination")
	public boolean IsCombination;

	@SerializedName("Form")
	public String Form;

	@SerializedName("Strength")
	public String Strength;

	@SerializedName("Company")
	public String Company;

	@SerializedName("IsVerified")
	public boolean IsVerified;

	@SerializedName("Priority")
	public int Priority;

	/**
	 * Read as a float, unlike the string mrp in DrugDetails, so Gson fails on a price in the JSON
	 * that is not a number instead of passing the text through.
	 */
	@SerializedName("Mrp")
	public float Mrp;
}
