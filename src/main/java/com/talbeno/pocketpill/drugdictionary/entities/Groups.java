/*
 * Maps a row of the groups table through ORMLite, placing a named entry under a main group and a
 * sub group, linking it to a generic name and carrying an optional active flag.
 */
package com.talbeno.pocketpill.drugdictionary.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "groups")
public class Groups extends NamedEntity {

	public static final String IS_ACTIVE_FIELD_NAME = "IsActive";
	public static final String MAIN_GROUP_FIELD_NAME = "mainGroup";
	public static String SUB_GROUP_NAME = "subGroup";
	public static final String GENERIC_NAME_FIELD_NAME = "genericName";

	@DatabaseField(columnName = "GenericName")
	private String genericName;

	/**
	 * Boxed Boolean, so an unset or null column reads back as null, and a caller that unboxes it
	 * then throws NullPointerException.
	 */
	@DatabaseField(columnName = "IsActive")
	private Boolean isActive;

	@DatabaseField(columnName = "mainGroup")
	private String mainGroup;

	@DatabaseField(columnName = "subGroup")
	private String subGroup;

	public String getGenericName() {
		return genericName;
	}

	public Boolean getIsActive() {
		return isActive;
	}

	public String getMainGroup() {
		return mainGroup;
	}

	public String getSubGroup() {
		return subGroup;
	}

	public void setGenericName(String genericName) {
		this.genericName = genericName;
	}

	public void setIsActive(Boolean isActive) {
		this.isActive = isActive;
	}

	public void setMainGroup(String mainGroup) {
		this.mainGroup = mainGroup;
	}

	public void setSubGroup(String subGroup) {
		this.subGroup = subGroup;
	}
}
