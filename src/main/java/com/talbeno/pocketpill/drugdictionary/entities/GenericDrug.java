/*
 * Maps a generic drug row in the generic_drugs table through ORMLite, holding its clinical text
 * fields such as dosages, indications, interactions and precautions, plus active, combination and
 * verified flags. Id and name come from NamedEntity. A record can also be rebuilt from
 * colon-separated key/value text through fromString, which fills most of the mapped fields but not
 * all of them. The string constants give column names for building queries, and every text column
 * declared here may be null.
 */
package com.talbeno.pocketpill.drugdictionary.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;
import java.util.Map;

@DatabaseTable(tableName = "generic_drugs")
public class GenericDrug extends NamedEntity {

	/**
	 * Column names used for queries; each equals the columnName of a mapped field, e.g.
	 * SalientFeatures for sailentFeatures and Name for the name in NamedEntity.
	 */
	public static final String NAME_FIELD = "Name";
	public static final String IS_COMBINATION_FIELD_NAME = "IsCombination";
	public static final String IS_ACTIVE_FIELD_NAME = "IsActive";
	public static final String SAILENT_FEATURES_FIELD_NAME = "SalientFeatures";
	public static final String PRECAUTIONS_FIELD_NAME = "Precautions";
	public static final String SIDE_EFFECTS_FIELD_NAME = "SideEffects";
	public static final String INDICATIONS_FIELD_NAME = "Indications";
	public static final String CONTRAINDICATION_FIELD_NAME = "Contraindication";

	/**
	 * Clinical details are free text with canBeNull set, so ORMLite writes null for any that are
	 * absent.
	 */
	@DatabaseField(columnName = "AdultDosage", canBeNull = true)
	public String adultDosage;

	@DatabaseField(columnName = "AdvicetoPatients", canBeNull = true)
	public String adviceToPatients;

	@DatabaseField(columnName = "BioactivityGroup", canBeNull = true)
	public String bioactivityGroup;

	@DatabaseField(columnName = "Category", canBeNull = true)
	public String category;

	@DatabaseField(columnName = "ChildDosage", canBeNull = true)
	public String childDosage;

	@DatabaseField(columnName = "Contraindication", canBeNull = true)
	public String contraindication;

	@DatabaseField(columnName = "DrugForm", canBeNull = true)
	public String drugForm;

	@DatabaseField(columnName = "DrugInteraction", canBeNull = true)
	public String drugInteraction;

	@DatabaseField(columnName = "FoodInteraction", canBeNull = true)
	public String foodInteraction;

	@DatabaseField(columnName = "HalfLife", canBeNull = true)
	public String halfLife;

	@DatabaseField(columnName = "Indications", canBeNull = true)
	public String indications;

	/**
	 * Primitive flags default to false on a new object until they are set or loaded.
	 */
	@DatabaseField(columnName = "IsActive")
	public boolean isActive;

	@DatabaseField(columnName = "IsCombination")
	public boolean isCombination;

	@DatabaseField(columnName = "Precautions", canBeNull = true)
	public String precautions;

	@DatabaseField(columnName = "Pregnancy", canBeNull = true)
	public String pregnancy;

	@DatabaseField(columnName = "RouteofAdministration", canBeNull = true)
	public String routeOfAdministration;

	@DatabaseField(columnName = "SalientFeatures", canBeNull = true)
	public String sailentFeatures;

	@DatabaseField(columnName = "SideEffects", canBeNull = true)
	public String sideEffects;

	@DatabaseField(columnName = "TherapyGroup", canBeNull = true)
	public String therapyGroup;

	@DatabaseField(canBeNull = true)
	public String serverKey;

	/**
	 * Unlike the verified column in Brands, no default value is declared, so a new object holds
	 * false until it is set.
	 */
	@DatabaseField
	public boolean isVerified;

	public String getAdultDosage() {
		return adultDosage;
	}

	public String getAdviceToPatients() {
		return adviceToPatients;
	}

	public String getBioactivityGroup() {
		return bioactivityGroup;
	}

	public String getCategory() {
		return category;
	}

	public String getChildDosage() {
		return childDosage;
	}

	public String getContraindication() {
		return contraindication;
	}

	public String getDrugForm() {
		return drugForm;
	}

	public String getDrugInteraction() {
		return drugInteraction;
	}

	public String getFoodInteraction() {
		return foodInteraction;
	}

	public String getHalfLife() {
		return halfLife;
	}

	public String getIndications() {
		return indications;
	}

	public String getPrecautions() {
		return precautions;
	}

	public String getPregnancy() {
		return pregnancy;
	}

	public String getRouteOfAdministration() {
		return routeOfAdministration;
	}

	public String getSailentFeatures() {
		return sailentFeatures;
	}

	public String getServerKey() {
		return serverKey;
	}

	public String getSideEffects() {
		return sideEffects;
	}

	public String getTherapyGroup() {
		return therapyGroup;
	}

	public boolean isActive() {
		return isActive;
	}

	public boolean isCombination() {
		return isCombination;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	// Builds a generic drug from "key:value" entries.
	public GenericDrug fromString(String[] strings) {
		String[] keys = { "id", "name", "salientFeatures", "therapyGroup",
				"adultDosage", "childDosage", "indications", "foodInteraction",
				"drugInteraction", "sideEffects", "precautions",
				"contraindication", "adviceToPatients",
				"routeOfAdministration", "drugForm", "bioactivityGroup",
				"isCombination", "isActive", "serverKey", "isVerified", };
		// Entries are split at their first colon, so values may contain colons. A repeated key
		// keeps its last value, and an entry without a colon makes substring throw.
		Map<String, String> keyvalue = new HashMap<String, String>();

		for (String str : strings) {

			int index = str.indexOf(":");
			String key = str.substring(0, index);
			String value = str.substring(index + 1);
			keyvalue.put(key, value);
			
		}
		// A fresh object is returned and the receiver is untouched; category, halfLife and
		// pregnancy are never set here and stay null.
		GenericDrug genericDrug = new GenericDrug();
		// The id, isCombination, isActive and isVerified keys must be present: a missing id throws
		// NumberFormatException and a missing flag throws NullPointerException. Absent text keys
		// leave their field null.
		genericDrug.set_id(Long.parseLong(keyvalue.get("id")));
		genericDrug.setName(keyvalue.get("name"));
		genericDrug.setSailentFeatures(keyvalue.get("salientFeatures"));
		genericDrug.setTherapyGroup(keyvalue.get("therapyGroup"));
		genericDrug.setAdultDosage(keyvalue.get("adultDosage"));
		genericDrug.setChildDosage(keyvalue.get("childDosage"));
		genericDrug.setIndications(keyvalue.get("indications"));
		genericDrug.setFoodInteraction(keyvalue.get("foodInteraction"));
		genericDrug.setDrugInteraction(keyvalue.get("drugInteraction"));
		genericDrug.setSideEffects(keyvalue.get("sideEffects"));
		genericDrug.setPrecautions(keyvalue.get("precautions"));
		genericDrug.setContraindication(keyvalue.get("contraindication"));
		genericDrug.setAdviceToPatients(keyvalue.get("adviceToPatients"));
		genericDrug.setRouteOfAdministration(keyvalue
				.get("routeOfAdministration"));
		genericDrug.setDrugForm(keyvalue.get("drugForm"));
		genericDrug.setBioactivityGroup(keyvalue.get("bioactivityGroup"));
		// A flag is true only for the text true in any casing; "yes" or "1" gives false.
		genericDrug.setCombination(keyvalue.get("isCombination")
				.equalsIgnoreCase("true"));
		genericDrug.setActive(keyvalue.get("isActive").equalsIgnoreCase("true"));
		genericDrug.setServerKey(keyvalue.get("serverKey"));
		genericDrug.isVerified = keyvalue.get("isVerified").equalsIgnoreCase(
				"true");

		return genericDrug;

	}

	public void setAdultDosage(String adultDosage) {
		this.adultDosage = adultDosage;
	}

	public void setAdviceToPatients(String adviceToPatients) {
		this.adviceToPatients = adviceToPatients;
	}

	public void setBioactivityGroup(String bioactivityGroup) {
		this.bioactivityGroup = bioactivityGroup;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setChildDosage(String childDosage) {
		this.childDosage = childDosage;
	}

	public void setCombination(boolean isCombination) {
		this.isCombination = isCombination;
	}

	public void setContraindication(String contraindication) {
		this.contraindication = contraindication;
	}

	public void setDrugForm(String drugForm) {
		this.drugForm = drugForm;
	}

	public void setDrugInteraction(String drugInteraction) {
		this.drugInteraction = drugInteraction;
	}

	public void setFoodInteraction(String foodInteraction) {
		this.foodInteraction = foodInteraction;
	}

	public void setHalfLife(String halfLife) {
		this.halfLife = halfLife;
	}

	public void setIndications(String indications) {
		this.indications = indications;
	}

	public void setPrecautions(String precautions) {
		this.precautions = precautions;
	}

	public void setPregnancy(String pregnancy) {
		this.pregnancy = pregnancy;
	}

	public void setRouteOfAdministration(String routeOfAdministration) {
		this.routeOfAdministration = routeOfAdministration;
	}

	public void setSailentFeatures(String sailentFeatures) {
		this.sailentFeatures = sailentFeatures;
	}

	public void setServerKey(String serverKey) {
		this.serverKey = serverKey;
	}

	public void setSideEffects(String sideEffects) {
		this.sideEffects = sideEffects;
	}

	public void setTherapyGroup(String therapyGroup) {
		this.therapyGroup = therapyGroup;
	}
}
