/*
 * Maps one row of dose_events through ORMLite. Its column-name constants are shared with the
 * queries that filter by drug, day and dose time. The dose is stored as its whole-unit count and
 * rebuilt as a new Dose on each read.
 */
package com.talbeno.pocketpill.pillreminder.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.talbeno.pocketpill.pillreminder.model.Dose;

import java.util.Date;

/**
 * A dose taken: the drug, the day it was taken for, the dose time (0 morning .. 3 night) and how
 * much.
 */
@DatabaseTable(tableName = "dose_events")
public class DoseEvent extends BaseEntity {
	public static final String COLUMN_DRUG = "drug_id";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_DOSE_TIME = "doseTime";

	@DatabaseField(foreign = true, columnName = COLUMN_DRUG)
	private Drug drug;
	/**
	 * Stored as milliseconds, so the day-range query compares numbers.
	 */
	@DatabaseField(columnName = COLUMN_DATE, dataType = DataType.DATE_LONG)
	private Date date;
	@DatabaseField(columnName = COLUMN_DOSE_TIME)
	private int doseTime;
	@DatabaseField
	private int dose;

	DoseEvent() {
		// for ORMLite
	}

	public DoseEvent(Drug drug, Date date, int doseTime, Dose dose) {
		this.drug = drug;
		this.date = date;
		this.doseTime = doseTime;
		// Only the unit count is kept; getDose wraps it in a new object each time.
		this.dose = dose.numerator();
	}

	public Drug getDrug() {
		return drug;
	}

	public Date getDate() {
		return date;
	}

	public Dose getDose() {
		return new Dose(dose);
	}
}
