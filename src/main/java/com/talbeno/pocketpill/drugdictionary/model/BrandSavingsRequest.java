/*
 * Request body with a user id, a device id and a list of RequestedBrand keys; unlike most models
 * here, it is not Serializable.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BrandSavingsRequest {

	@SerializedName("userId")
	public String userId;

	@SerializedName("deviceID")
	public String deviceID;

	@SerializedName("requestedBrands")
	public List<RequestedBrand> requestedBrands;
}
