/*
 * Gson maps JSON into this drug record. It has three identifiers: a numeric id plus clientKey and
 * serverKey strings. It also holds the name, generic name and generic key, packing, form,
 * strength, company, country, version, verification and combination flags, priority and price.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DrugDetails implements Serializable {

	@SerializedName("id")
	public long id;

	@SerializedName("clientKey")
	public String clientKey;

	@SerializedName("serverKey")
	public String serverKey;

	@SerializedName("createdBy")
	public int createdBy;

	@SerializedName("name")
	public String name;

	@SerializedName("isActive")
	public boolean isActive;

	@SerializedName("isCombination")
	public boolean isCombination;

	/**
	 * Read as an int, so a missing versionNo shows up as 0 and cannot be told apart from an
	 * explicit zero.
	 */
	@SerializedName("versionNo")
	public int versionNo;

	@SerializedName("genericName")
	public String genericName;
	@SerializedName("packing")
	public String packing;

	@SerializedName("genericId")
	public long genericId;

	@SerializedName("form")
	public String form;

	@SerializedName("strength")
	public String strength;

	@SerializedName("company")
	public String company;

	@SerializedName("country")
	public String country;

	@SerializedName("genericKey")
	public String genericKey;

	@SerializedName("isVerified")
	public boolean isVerified;

	/**
	 * Priority and mrp are Strings here, while BrandSavings reads Priority as int and Mrp as
	 * float, so any code that moves values between the two must parse them.
	 */
	@SerializedName("priority")
	public String priority;

	@SerializedName("mrp")
	public String mrp;
}
