/*
 * Gson maps JSON into this user account. It holds identity and contact fields, medical
 * registration and qualification text, a favorite flag and an avatar URL. It also holds nested
 * objects for branch logins, login info, the professional profile and the user profile, and it is
 * Serializable.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserDetails implements Serializable {

	@SerializedName("userID")
	public long userID;

	@SerializedName("fullName")
	public String fullName;

	@SerializedName("address")
	public String address;

	@SerializedName("address1")
	public String address1;

	@SerializedName("email")
	public String email;

	@SerializedName("title")
	public String title;

	@SerializedName("mobileNo")
	public String mobileNo;

	/**
	 * A boxed Long, so a missing date of birth stays null instead of 0. The primitive gender and
	 * city_id fall back to 0 when missing.
	 */
	@SerializedName("dob")
	public Long dob;

	@SerializedName("gender")
	public int gender;

	@SerializedName("bio")
	public String bio;

	@SerializedName("city_id")
	public long city_id;

	@SerializedName("mciid")
	public String mciid;

	@SerializedName("mcname")
	public String mcname;

	@SerializedName("specialities")
	public String specialities;

	@SerializedName("qualification")
	public String qualification;

	@SerializedName("isFavorite")
	public boolean isFavorite;

	@SerializedName("avatarURL")
	public String avatarURL;

	/**
	 * Starts as an empty list, so code that loops over it still runs when the JSON leaves out the
	 * key. An explicit JSON null still replaces the list with null.
	 */
	@SerializedName("branchLoginDTOs")
	public List<BranchLogin> branchLoginDTOList = new ArrayList<>();

	@SerializedName("loginInfo")
	public ProviderCredentials loginInfo;

	@SerializedName("occupation")
	public String occupation;

	@SerializedName("profile")
	public ProfessionalProfile profileDto;

	@SerializedName("userProfile")
	public UserProfileDetails userProfileDTO;
}
