/*
 * Gson maps JSON into this suggestion of a brand for a drug. It records who made the suggestion
 * and when, the proposed packing, form, price, strength and maker as strings, and two flags.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BrandSuggestion implements Serializable {

	@SerializedName("id")
	public long id;

	@SerializedName("drugName")
	public String drugName;

	@SerializedName("brandId")
	public long brandId;

	@SerializedName("brandName")
	public String brandName;

	@SerializedName("suggestedOn")
	public long suggestedOn;

	@SerializedName("suggestedBy")
	public String suggestedBy;

	@SerializedName("brand_packing")
	public String brand_packing;

	@SerializedName("brand_Form")
	public String brand_Form;

	@SerializedName("brand_Mrp")
	public String brand_Mrp;

	@SerializedName("brand_Strength")
	public String brand_Strength;

	@SerializedName("brand_Mfg_by")
	public String brand_Mfg_by;

	/**
	 * This flag and suggestionTaken stay false when the JSON leaves them out, since Gson leaves
	 * missing primitive fields at their Java defaults.
	 */
	@SerializedName("brand_Edit")
	public boolean brand_Edit;

	@SerializedName("suggestionTaken")
	public boolean suggestionTaken;


}
