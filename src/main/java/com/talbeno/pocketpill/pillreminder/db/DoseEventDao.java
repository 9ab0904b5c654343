/*
 * Keeps one static ORMLite helper, created lazily on first use, and hands out RuntimeExceptionDaos
 * from it for each class, so callers see unchecked exceptions instead of SQLException. getDao runs
 * init itself when needed, and the first init also inserts the default Patient if it is absent.
 * The generic get, getAll, create, update and delete pick the DAO from the entity's class;
 * create(DoseEvent) also lowers the drug's supply first.
 */
package com.talbeno.pocketpill.pillreminder.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.talbeno.pocketpill.pillreminder.MedstacApplication;

import java.sql.SQLException;
import java.util.List;

/**
 * The pill reminder's own store (database "pillreminder.db"): patients, drugs and dose events.
 * The int flags of create/update are accepted from the callers and change nothing.
 */
public class DoseEventDao {
	private static final String DATABASE_NAME = "pillreminder.db";
	private static final int DATABASE_VERSION = 1;

	private static Helper sHelper;

	public static void init() {
		init(MedstacApplication.get());
	}

	public static synchronized void init(Context context) {
		// Once the helper exists, repeated calls do nothing.
		if (sHelper != null || context == null) {
			return;
		}
		// The application context is kept, so the static helper holds no activity.
		sHelper = new Helper(context.getApplicationContext());
		// createIfNotExists looks up the row by id, so on later starts an existing default patient
		// row is left as it is.
		getDao(Patient.class).createIfNotExists(new Patient());
	}

	/**
	 * Synchronized on the class, the same lock init uses, so two threads cannot both create a
	 * helper.
	 */
	static synchronized <T> RuntimeExceptionDao<T, Integer> getDao(Class<T> clazz) {
		if (sHelper == null) {
			init();
		}
		return sHelper.getRuntimeExceptionDao(clazz);
	}

	@SuppressWarnings("unchecked")
	private static <T extends BaseEntity> RuntimeExceptionDao<T, Integer> daoOf(T entity) {
		// The unchecked cast holds because getClass returns the entity's own runtime class.
		return getDao((Class<T>) entity.getClass());
	}

	public static <T extends BaseEntity> T get(Class<T> clazz, int id) {
		return getDao(clazz).queryForId(id);
	}

	public static <T extends BaseEntity> List<T> getAll(Class<T> clazz) {
		return getDao(clazz).queryForAll();
	}

	public static <T extends BaseEntity> void create(T entity, int flags) {
		daoOf(entity).create(entity);
	}

	/**
	 * Records a dose taken. For a drug whose supply is kept (refill size set) the dose is taken
	 * from the supply.
	 */
	public static void create(DoseEvent event) {
		final Drug drug = event.getDrug();
		// Zero means the supply is not tracked. Otherwise the dose is subtracted, so a supply of
		// 10 minus a dose of 2 leaves 8, and the drug row is saved before the event.
		if (drug.getRefillSize() != 0) {
			drug.setCurrentSupply(drug.getCurrentSupply().minus(event.getDose()));
			update(drug);
		}
		getDao(DoseEvent.class).create(event);
	}

	public static <T extends BaseEntity> void update(T entity) {
		daoOf(entity).update(entity);
	}

	public static <T extends BaseEntity> void update(T entity, int flags) {
		update(entity);
	}

	public static <T extends BaseEntity> void delete(T entity) {
		daoOf(entity).delete(entity);
	}

	private static class Helper extends OrmLiteSqliteOpenHelper {
		Helper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
			try {
				TableUtils.createTable(connectionSource, Patient.class);
				TableUtils.createTable(connectionSource, Drug.class);
				TableUtils.createTable(connectionSource, DoseEvent.class);
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
			// version 1 is the only one
		}
	}
}
