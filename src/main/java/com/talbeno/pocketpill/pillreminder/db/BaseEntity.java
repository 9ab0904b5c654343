package com.talbeno.pocketpill.pillreminder.db;

import com.j256.ormlite.field.DatabaseField;

/**
 * Base of the pill reminder's stored entities: an id that the database generates, unless one is set
 * before the row is created (as Patient does with its default id).
 */
public abstract class BaseEntity {
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	protected int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
