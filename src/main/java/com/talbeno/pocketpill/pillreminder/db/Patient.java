/*
 * Maps a row of the ORMLite "patients" table holding a name, phone number, user id and self flag.
 * Equality, hashing and ordering all depend only on the name, and a null name marks the default
 * patient.
 */
package com.talbeno.pocketpill.pillreminder.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "patients")
public class Patient extends BaseEntity implements Serializable, Comparable<Patient> {
	public static final int DEFAULT_PATIENT_ID = 1;

	@DatabaseField
	private String name;

	@DatabaseField
	private String phoneNumber;
	
	@DatabaseField
	private String userId;
	
	@DatabaseField
	private boolean self;

	public Patient() {
		// Every new instance, including those ORMLite builds when loading rows, starts with id 1
		// until the id is overwritten.
		this.id = DEFAULT_PATIENT_ID;
	}

	/**
	 * Orders by name only; an unnamed patient, such as the default one, comes first.
	 */
	public int compareTo(Patient another) {
		// Named patients use String.compareTo, which is case-sensitive, so "Bob" sorts before
		// "amy".
		return this.name == null ? (another.name == null ? 0 : -1) : another.name == null ? 1 : this.name.compareTo(another.name);
	}

	@Override
	public boolean equals(Object o) {
		boolean eq = false;
		if (o != null && o instanceof Patient) {
			if (this.name == null) {
				eq = ((Patient) o).name == null ? true : false;
			} else {
				// Ids are ignored, so two rows with the same name are equal; this matches hashCode
				// below.
				eq = this.name.equals(((Patient) o).name);
			}
		}
		return eq;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public boolean getSelf() {
		return self;
	}
	
	public String getUserId() {
		return userId;
	}

	@Override
	public int hashCode() {
		return this.name != null ? this.name.hashCode() : 0;
	}

	public boolean isDefaultPatient() {
		return this.name == null;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	public void setSelf(boolean self) {
		this.self = self;
	}

	public void setUserId(String uid) {
		this.userId = uid;
	}
	
	@Override
	public String toString() {
		return this.isDefaultPatient() ? "(default)" : this.name;
	}
}
