/*
 * Gson maps JSON into this contact entry, which links a numeric patient id to a mobile number
 * string and a doctor's name.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PatientContact implements Serializable {

	@SerializedName("patientId")
	public long patientId;

	@SerializedName("mobileNumber")
	public String mobileNumber;

	@SerializedName("doctorName")
	public String doctorName;
}
