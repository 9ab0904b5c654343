/*
 * Maps rows of the fts_brands table as an id, a name and a type label.
 */
package com.talbeno.pocketpill.drugdictionary.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "fts_brands")
public class FtsBrands {
	@DatabaseField(columnName = "_id", id = true)
	public long _id;
	@DatabaseField(columnName = "name")
	public String name;
	@DatabaseField(columnName = "type")
	public String type;

	public FtsBrands() {

	}

	/**
	 * Sets the type to "Brands"; the no-argument constructor leaves type null for ORMLite to fill
	 * from the row.
	 */
	public FtsBrands(long _Id, String name) {
		this._id = _Id;
		this.name = name;
		this.type = "Brands";
	}

}
