/*
 * Persists a drug brand row in the brands table through ORMLite annotations, rebuilds a brand from
 * colon-separated key/value text, and supplies orderings for sorting brand lists. Id and name come
 * from NamedEntity. The natural order here is by id, while the nested comparators order by name,
 * form, numeric price or numeric priority. Price and priority are stored as text and only turned
 * into numbers inside their comparators, so an unparsable value sorts last instead of failing the
 * sort. The string constants give column names for building queries against this table.
 */
package com.talbeno.pocketpill.drugdictionary.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

@DatabaseTable(tableName = "brands")
public class Brands extends NamedEntity implements Serializable, Comparable<Brands> {

	/**
	 * Column names used when building queries; the first seven each equal the columnName of a
	 * mapped field, e.g. Generic_id for generic_id.
	 */
	public static final String GENERIC_ID_FIELD_NAME = "Generic_id";
	public static final String IS_ACTIVE_FIELD_NAME = "IsActive";
	public static final String NAME_FIELD = "Name";
	public static final String IS_COMBINATION_FIELD_NAME = "IsCombination";
	public static final String PRIORITY_FIELD_NAME = "Priority";
	public static final String FORM_FIELD_NAME = "Form";
	public static final String COMPANY_NAME_FIELD_NAME = "Company";
	public static final String FILTER_BY_PRICE = "filter_by_price";

	/**
	 * Price is kept as the stored text; MrpComparator trims it, removes commas and parses it only
	 * when sorting.
	 */
	@DatabaseField(columnName = "MRP")
	public String mrp;

	@DatabaseField(columnName = "Strength")
	public String strength;

	@DatabaseField(columnName = "Packing")
	public String packing;

	@DatabaseField(columnName = "Country")
	public String country;

	@DatabaseField(columnName = "Priority")
	public String priority;

	@DatabaseField(columnName = "Company")
	public String company;

	@DatabaseField(columnName = "Form")
	public String form;

	@DatabaseField(columnName = "Generic_id")
	public long generic_id;
	@DatabaseField(columnName = "IsActive")
	public boolean isActive;

	@DatabaseField(columnName = "IsCombination")
	public boolean isCombination;

	@DatabaseField
	public int versionNo;
	/**
	 * ORMLite column default of true for the verified flag.
	 */
	@DatabaseField(defaultValue = "true")
	public boolean isVerified;
	@DatabaseField()
	public String serverKey;
	@DatabaseField()
	public String clientKey;
	@DatabaseField()
	public String genericKey;

	@DatabaseField(canBeNull = true)
	public int createdBy;
	/**
	 * Not annotated, so ORMLite neither stores nor loads it; it stays null until setGenericName is
	 * called.
	 */
	public String genericName;

	public Brands() {

	}

	// Builds a brand from "key:value" entries.
	public Brands fromString(String[] strings) {
		String[] keys = { "name", "form", "mrp", "packing", "company",
				"strength", "genericId", "isCombination", "isActive",
				"priority", "versionNo", "id", "isVerified", "createdBy",
				"clientKey", "serverKey", "genericKey","country"

		};

		// Each entry is split at its first colon, so a value may itself contain colons:
		// "mrp:12:50" gives key mrp and value 12:50. A repeated key keeps its last value, and an
		// entry with no colon makes indexOf return -1 so substring throws.
		Map<String, String> keyvalue = new HashMap<String, String>();

		for (String str : strings) {

			int index = str.indexOf(":");
			String key = str.substring(0, index);
			String value = str.substring(index + 1);
			keyvalue.put(key, value);
		}
		// A new object is filled and returned; the receiver is left unchanged.
		Brands brand = new Brands();
		brand.setName(keyvalue.get("name"));
		brand.setForm(keyvalue.get("form"));
		brand.setMrp(keyvalue.get("mrp"));
		brand.setPacking(keyvalue.get("packing"));
		brand.setCompany(keyvalue.get("company"));
		brand.setStrength(keyvalue.get("strength"));
		// Numeric and flag keys must be present: a missing genericId, versionNo, id or createdBy
		// makes the parse throw NumberFormatException, and a missing isCombination, isActive or
		// isVerified throws NullPointerException from equalsIgnoreCase. Missing text keys just
		// leave their field null.
		brand.setGeneric_id(Long.parseLong(keyvalue.get("genericId")));
		// Any casing of true gives true; every other value, including an empty one, gives false.
		brand.setCombination(keyvalue.get("isCombination").equalsIgnoreCase(
				"true"));
		brand.setActive(keyvalue.get("isActive").equalsIgnoreCase("true"));
		brand.setPriority(keyvalue.get("priority"));
		brand.versionNo = Integer.parseInt(keyvalue.get("versionNo"));
		brand.set_id(Long.parseLong(keyvalue.get("id")));
		brand.isVerified = keyvalue.get("isVerified").equalsIgnoreCase(
				"true");
		brand.createdBy = Integer.parseInt(keyvalue.get("createdBy"));
		brand.clientKey = keyvalue.get("clientKey");
		brand.serverKey = keyvalue.get("serverKey");
		brand.genericKey = keyvalue.get("genericKey");
		brand.country = keyvalue.get("country");
		return brand;

	}

	public String getCompany() {
		return company;
	}

	public String getForm() {
		return form;
	}

	public String getGenericName() {
		return genericName;
	}

	public long getGeneric_id() {
		return generic_id;
	}

	public String getMrp() {
		return mrp;
	}

	public String getPacking() {
		return packing;
	}

	public String getPriority() {
		return priority;
	}

	public String getServerKey() {
		return serverKey;
	}

	public String getStrength() {
		return strength;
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

	public void setCombination(boolean isCombination) {
		this.isCombination = isCombination;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public void setGenericName(String genericName) {
		this.genericName = genericName;
	}

	public void setGeneric_id(long generic_id) {
		this.generic_id = generic_id;
	}

	public void setMrp(String mrp) {
		this.mrp = mrp;
	}

	public void setPacking(String packing) {
		this.packing = packing;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public void setServerKey(String serverKey) {
		this.serverKey = serverKey;
	}

	public void setStrength(String strength) {
		this.strength = strength;
	}

	@Override
	public int compareTo(Brands another) {
		// Ascending by id, using comparisons instead of subtraction so a large long difference
		// cannot be cut down to an int with the wrong sign.
		return this.get_id() > another.get_id() ? +1 : this.get_id() < another
				.get_id() ? -1 : 0;
		
	}

	public static class NameComparator implements Comparator<Brands> {
		@Override
		public int compare(Brands brand1, Brands brand2) {
			// Case-sensitive natural string order, so "Zeta" sorts before "alpha"; a null name
			// throws NullPointerException.
			return brand1.getName().compareTo(brand2.getName());
		}
	}

	/** NaN, which Double.compare puts after every number, stands for a value that did not parse. */
	private static double valueOrNaN(Number number) {
		return number != null ? number.doubleValue() : Double.NaN;
	}

	public static class MrpComparator implements Comparator<Brands> {
		@Override
		public int compare(Brands brand, Brands anotherBrand) {
			
			// If parsing fails the exception is only printed and that number stays null; a brand
			// whose price does not parse sorts after every brand whose price does.
			Number number1 = null;
			Number number2 = null;
			// Uses the default locale's NumberFormat, which reads the leading number and ignores
			// trailing text, so "12.50 Tk" gives 12.5.
			NumberFormat numberFormate = NumberFormat.getInstance();
			try {
				// Whitespace is trimmed and commas removed before parsing, so " 1,250.50 " is read
				// as 1250.5; a null price throws NullPointerException from trim.
				number1 = numberFormate.parse(brand.getMrp().trim()
						.replace(",", ""));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				number2 = numberFormate.parse(anotherBrand.getMrp()
						.trim().replace(",", ""));
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// Two unparsable prices compare as equal, because Double.compare treats NaN as equal
			// to itself.
			return Double.compare(valueOrNaN(number1), valueOrNaN(number2));

		}
	}

	public static class PriorityComparator implements Comparator<Brands> {

		@Override
		public int compare(Brands brand, Brands anotherBrand) {
			// Unlike MrpComparator, the priority text is neither trimmed nor stripped of commas
			// before parsing. Parsing numerically puts "2" before "10", which plain string order
			// would reverse.
			NumberFormat numberFormate = NumberFormat.getInstance();
			Number number1 = null;
			Number number2 = null;
			try {
				number1 = numberFormate.parse(brand.getPriority());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				number2 = numberFormate.parse(anotherBrand.getPriority());

			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A priority that does not parse sorts after every priority that does.
			return Double.compare(valueOrNaN(number1), valueOrNaN(number2));

		}
	}

	public static class FormComparator implements Comparator<Brands> {
		@Override
		public int compare(Brands brand1, Brands brand2) {
			// Case-sensitive string order on form; a null form throws NullPointerException.
			return brand1.getForm().compareTo(brand2.getForm());
		}
	}
}
