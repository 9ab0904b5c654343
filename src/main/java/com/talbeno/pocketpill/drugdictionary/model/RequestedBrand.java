/*
 * Gson object with one key that carries a brand server key; BrandSavingsRequest holds a list of
 * these.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RequestedBrand implements Serializable {

	@SerializedName("brandServerKey")
	public String brandServerKey;
}
