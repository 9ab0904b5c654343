/*
 * Gson maps JSON into this entry, which pairs a BrandSavings brand with an integer count under its
 * own string _id and an int __v.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BrandSavingsEntry implements Serializable {

	@SerializedName("_id")
	public String _id;

	@SerializedName("brand")
	public BrandSavings brandSavingsDTO;

	@SerializedName("count")
	public int count;

	@SerializedName("__v")
	public int __v;
}
