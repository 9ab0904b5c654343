/*
 * Gson maps JSON into this counter, which links a drug server key and an fcmId string to a view
 * count; it is not Serializable.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

public class DrugViewStats {

	@SerializedName("drugServerKey")
	public String drugServerKey;

	@SerializedName("fcmId")
	public String fcmId;

	@SerializedName("viewCount")
	public int viewCount;
}
