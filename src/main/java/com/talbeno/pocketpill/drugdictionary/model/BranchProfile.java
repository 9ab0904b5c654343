/*
 * Gson maps JSON into this branch profile: its own id, the id of its organization branch, the
 * about text and the image string.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BranchProfile implements Serializable {

	@SerializedName("id")
	public long id;

	@SerializedName("organizationBranch_id")
	public long organizationBranch_id;

	@SerializedName("about")
	public String about;

	@SerializedName("image")
	public String image;
}
