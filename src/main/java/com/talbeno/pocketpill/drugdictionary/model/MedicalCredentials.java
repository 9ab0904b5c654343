/*
 * Gson maps JSON into these education details: a list of specialization strings and a list of
 * RegistrationInfo entries read from the JSON key medicalRegistration.
 */
package com.talbeno.pocketpill.drugdictionary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MedicalCredentials implements Serializable {

	@SerializedName("specializations")
	public List<String> specializations;

	@SerializedName("medicalRegistration")
	public List<RegistrationInfo> medicalRegistrationsDTOList;
}
