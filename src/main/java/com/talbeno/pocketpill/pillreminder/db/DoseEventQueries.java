package com.talbeno.pocketpill.pillreminder.db;

import com.j256.ormlite.stmt.SelectArg;
import com.talbeno.pocketpill.pillreminder.util.AlarmScheduler;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DoseEventQueries {

	/** The dose events of the drug at that dose time on the day of date. */
	public static List<DoseEvent> findDoseEvents(Drug drug, Date date, int doseTime) {
		final Date from = AlarmScheduler.startOfDay(date);
		final Date to = AlarmScheduler.add(from, Calendar.DAY_OF_MONTH, 1);
		try {
			return DoseEventDao.getDao(DoseEvent.class).queryBuilder().where()
					.eq(DoseEvent.COLUMN_DRUG, new SelectArg(drug.getId()))
					.and().eq(DoseEvent.COLUMN_DOSE_TIME, new SelectArg(doseTime))
					.and().ge(DoseEvent.COLUMN_DATE, new SelectArg(from))
					.and().lt(DoseEvent.COLUMN_DATE, new SelectArg(to))
					.query();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** The drugs of a patient; 0 stands for the default patient (the user). */
	public static List<Drug> getAllDrugs(int patientId) {
		final int id = patientId == 0 ? Patient.DEFAULT_PATIENT_ID : patientId;
		return DoseEventDao.getDao(Drug.class).queryForEq("patient_id", new SelectArg(id));
	}
}
