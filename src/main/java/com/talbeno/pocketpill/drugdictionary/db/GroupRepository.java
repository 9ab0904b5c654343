/*
 * Repository subclass that builds its own ORMLite DAO for the given entity class and redefines the
 * distinct count with the same steps as OrmLiteRepository. An empty column name falls back to the
 * inherited plain row count. Otherwise a SELECT DISTINCT query is prepared and its text rewritten
 * into count(DISTINCT column) before it runs as a single raw value.
 */
package com.talbeno.pocketpill.drugdictionary.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

public class GroupRepository<T> extends OrmLiteRepository {
	private Context mContext;
	private OrmLiteSqliteOpenHelper mDbHelper;
	private Dao<T, Integer> mDao;

	public GroupRepository(Context c, OrmLiteSqliteOpenHelper dbHelper, Class type) throws SQLException {
		super(c, dbHelper, type);
		mContext = c;
		mDbHelper = dbHelper;
		// A DAO is built here because the parent's DAO field is private.
		mDao = DaoManager.createDao(dbHelper.getConnectionSource(), type);
	}

	@Override
	public long count(Where where, String DistinctColumn) throws SQLException {
		long tot = 0;
		if (DistinctColumn.equals(""))
			tot = count(where);
		else {
			QueryBuilder<T, Integer> qb = mDao.queryBuilder();
			qb.distinct().selectColumns(DistinctColumn);
			if (where != null) {
				qb.setWhere(where);
			}
			PreparedQuery<T> cquery = qb.prepare();
			// Turn the distinct column selection into a distinct count
			String sql = cquery.getStatement().replace("DISTINCT `" + DistinctColumn + "`",
					"count(DISTINCT " + DistinctColumn + ")");
			tot = mDao.queryRawValue(sql);
		}
		return tot;
	}
}
