/*
 * Opens the drug dictionary SQLite database through a helper shared as one static instance, which
 * getHelper creates on first use and close clears. Each DAO getter builds its ORMLite DAO on the
 * first call and caches it on the helper for later calls. onCreate creates no tables and only
 * checks whether the database file exists at a resource-defined path. onUpgrade drops four tables
 * when upgrading from version 1.
 */
package com.talbeno.pocketpill.drugdictionary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;
import com.talbeno.pocketpill.drugdictionary.entities.ContentVersion;
import com.talbeno.pocketpill.drugdictionary.entities.FtsBrands;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OrmliteHelper extends OrmLiteSqliteOpenHelper {
	private static final String TAG = "DbHelper";

	/**
	 * Passed to SQLiteOpenHelper; raising it above the stored version makes onUpgrade run with the
	 * old value.
	 */
	public final static int DATABASE_VERSION = 1;
	private static OrmliteHelper mHelper = null;
	private Context mContext;
	// the DAO (Data Access Object) used to interact with tables in the database
	Dao<Brands, Integer> BrandsDao = null;
	RuntimeExceptionDao<Brands, Integer> runtimeExceptionBrandsDao = null;

	Dao<GenericDrug, Integer> genericDao = null;
	RuntimeExceptionDao<GenericDrug, Integer> runtimeExceptionGenericDao = null;

	Dao<ContentVersion, Integer> contentDao = null;
	RuntimeExceptionDao<ContentVersion, Integer> runtimeExceptionContentDao = null;

	Dao<FtsBrands, Integer> ftsBrandsDao = null;
	RuntimeExceptionDao<FtsBrands, Integer> runtimeExceptionftsBrands = null;

	public OrmliteHelper(Context context) {
		// The database name comes from a string resource, and null selects the default cursor
		// factory.
		super(context, context.getString(R.string.new_database_name), null, DATABASE_VERSION);
		mContext = context;
	}

	public OrmliteHelper(Context context, String databaseName,
			SQLiteDatabase.CursorFactory cusrorFactory, int databaseVersion) {
		super(context, databaseName, cusrorFactory, databaseVersion);
		mContext = context;
	}

	public static OrmliteHelper getHelper(Context context) {
		// The first caller's context builds the instance; later calls return it and ignore their
		// context argument.
		if (mHelper == null) {
			mHelper = new OrmliteHelper(context);
		}

		return mHelper;
	}

	@Override
	public void close() {
		super.close();
		// Cleared so the next getHelper call opens a new helper instead of returning the closed
		// one.
		mHelper = null;
	}

	public Dao<Brands, Integer> getBrandsDao() throws SQLException {
		if (BrandsDao == null) {
			// If getDao throws SQLException the field stays null, and the next call tries again.
			BrandsDao = getDao(Brands.class);
		}
		return BrandsDao;
	}

	public Dao<ContentVersion, Integer> getContentDao() throws SQLException {
		if (contentDao == null) {
			contentDao = getDao(ContentVersion.class);
		}
		return contentDao;
	}

	public Dao<FtsBrands, Integer> getFtsBrandsDao() throws SQLException {
		if (ftsBrandsDao == null) {
			ftsBrandsDao = getDao(FtsBrands.class);
		}
		return ftsBrandsDao;
	}

	// Get "Generic" DAO object
	public Dao<GenericDrug, Integer> getGenericDao() throws SQLException {
		if (genericDao == null) {
			genericDao = getDao(GenericDrug.class);
		}
		return genericDao;
	}

	public RuntimeExceptionDao<Brands, Integer> getRuntimeExceptionBrandsDao() {
		if (runtimeExceptionBrandsDao == null) {
			// RuntimeExceptionDao rethrows SQLException as an unchecked exception, so callers need
			// no throws clause.
			runtimeExceptionBrandsDao = getRuntimeExceptionDao(Brands.class);
		}
		return runtimeExceptionBrandsDao;
	}

	public RuntimeExceptionDao<ContentVersion, Integer> getRuntimeExceptionContentDao() {
		if (runtimeExceptionContentDao == null) {
			runtimeExceptionContentDao = getRuntimeExceptionDao(ContentVersion.class);
		}
		return runtimeExceptionContentDao;
	}

	public RuntimeExceptionDao<FtsBrands, Integer> getRuntimeExceptionFtsBrandsDao() {
		if (runtimeExceptionftsBrands == null) {
			runtimeExceptionftsBrands = getRuntimeExceptionDao(FtsBrands.class);
		}
		return runtimeExceptionftsBrands;
	}

	// get some "RuntimeExceptionDao"
	public RuntimeExceptionDao<GenericDrug, Integer> getRuntimeExceptionGenericDao() {
		if (runtimeExceptionGenericDao == null) {
			runtimeExceptionGenericDao = getRuntimeExceptionDao(GenericDrug.class);
		}
		return runtimeExceptionGenericDao;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
		// The folder resource and the name resource are joined directly, so the folder string must
		// end with a separator to form a valid path.
		String DatabaseName = mContext.getString(R.string.database_src_floder)
				+ mContext.getString(R.string.new_database_name);
		File f = new File(DatabaseName);
		if (f.exists()) {
			// Currently it only logs that the file exists.
			Log.i("DB", "Db file eixits");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
		try {
			List<String> allSql = new ArrayList<String>();
			// Only oldVersion 1 adds statements; any other value leaves the list empty and nothing
			// runs. The dropped tables are not recreated here.
			switch (oldVersion) {
			case 1:
				allSql.add("DROP TABLE IF EXISTS generic_details;");
				allSql.add("DROP TABLE IF EXISTS brand_details_full;");
				allSql.add("DROP TABLE IF EXISTS group_details;");
				allSql.add("DROP TABLE IF EXISTS favourite_details;");
			}
			for (String sql : allSql) {
				db.execSQL(sql);
			}
		} catch (Exception exception) {
			// A failed statement ends the loop, so later DROPs are skipped, and the error is only
			// printed, which lets the upgrade finish.
			exception.printStackTrace();
		}

	}
}
