/*
 * Implements EntityRepository on ORMLite, running every query through one DAO created for the
 * entity class passed to the constructor. Each query method starts a fresh QueryBuilder and
 * attaches the caller's Where when it is not null. It then adds ordering or grouping and
 * zero-based paging before running the prepared query. Counts come from rewriting the prepared
 * SELECT text and reading the number with queryRawValue.
 */
package com.talbeno.pocketpill.drugdictionary.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.talbeno.pocketpill.drugdictionary.entities.NamedEntity;

import java.sql.SQLException;
import java.util.List;

public class OrmLiteRepository<T extends NamedEntity> implements EntityRepository<T> {

	private static String TAG = "Repository";

	private OrmLiteSqliteOpenHelper mDbHelper;
	private Context mContext;
	private Dao<T, Integer> mDao;

	public OrmLiteRepository(Context c, OrmLiteSqliteOpenHelper dbHelper, Class type) throws SQLException {
		mContext = c;
		mDbHelper = dbHelper;
		mDao = DaoManager.createDao(dbHelper.getConnectionSource(), type);
	}

	@Override
	public long count(Where<T, Integer> where) throws SQLException {

		QueryBuilder<T, Integer> qb = mDao.queryBuilder();
		if (where != null) {
			qb.setWhere(where);
		}
		PreparedQuery<T> cquery = qb.prepare();
		// Swaps the star column list for count(1), so SELECT * FROM `t` WHERE ... becomes SELECT
		// count(1) FROM `t` WHERE ..., and queryRawValue reads that single number.
		String sql = cquery.getStatement().replace("*", "count(1)");
		return mDao.queryRawValue(sql);
	}

	@Override
	public long count(Where<T, Integer> where, String DistinctColumn) throws SQLException {
		long tot = 0;
		// An empty column name means a plain row count, and a null one throws NullPointerException
		// on equals.
		if (DistinctColumn.equals(""))
			tot = count(where);
		else {
			QueryBuilder<T, Integer> qb = mDao.queryBuilder();
			qb.distinct().selectColumns(DistinctColumn);
			if (where != null) {
				qb.setWhere(where);
			}
			// Selecting column name gives SELECT DISTINCT `name` FROM ..., which the replace below
			// turns into SELECT count(DISTINCT name) FROM ....
			PreparedQuery<T> cquery = qb.prepare();
			// Turn the distinct column selection into a distinct count
			String sql = cquery.getStatement().replace("DISTINCT `" + DistinctColumn + "`",
					"count(DISTINCT " + DistinctColumn + ")");
			tot = mDao.queryRawValue(sql);
		}
		return tot;
	}

	@Override
	public T create(T entity, boolean save) throws SQLException
	{
		mDao.create(entity);
		return entity;
	}

	@Override
	public int delete(Where<T, Integer> where) {
		return 0;
	}

	@Override
	public int delete(T entity) {
		return 0;
	}

	@Override
	public List<T> get(Where<T, Integer> where, long page, long take, Boolean ascending, String... orderColumns)
			throws SQLException {

		// With no order columns the result is sorted by Name ascending and the ascending argument
		// is ignored; otherwise every listed column uses the same direction.
		QueryBuilder<T, Integer> qb = mDao.queryBuilder();
		if (where != null) {
			qb.setWhere(where);
		}

		// Add order by
		if (orderColumns.length == 0)
			qb.orderBy("Name", true);
		else {
			for (String column : orderColumns) {
				qb.orderBy(column, ascending);
			}
		}

		// Add paging
		qb.offset(page * take).limit(take);

		// Paging above uses a zero-based page: page 2 with take 20 gives offset 40 and limit 20,
		// so rows 41 to 60 come back.
		PreparedQuery<T> query = qb.prepare();

		return mDao.query(query);
	}

	@Override
	public List<T> get(Where<T, Integer> where, String field, Boolean ascending) throws SQLException {
		QueryBuilder<T, Integer> qb = mDao.queryBuilder();
		if (where != null) {
			qb.setWhere(where);
		}

		// An empty field sorts by _id ascending, overriding the caller's direction.
		if (field.equals("")) {
			field = "_id";
			ascending = true;
		}
		qb.orderBy(field, ascending);

		PreparedQuery<T> query = qb.prepare();
		return mDao.query(query);
	}

	@Override
	public List<T> getBrDistinct(String field, Where<T, Integer> where, long page, long take, Boolean ascending,
			String... orderColumns) throws SQLException {
		QueryBuilder<T, Integer> qb = mDao.queryBuilder();
		if (where != null) {
			qb.setWhere(where);
		}

		// Only field, _id and Generic_Id are selected, so only these three columns are read back
		// into the returned entities.
		qb.distinct().selectColumns(field, "_id", "Generic_Id");
		// Add group by
		if (orderColumns.length == 0) {
			ascending = true;
			qb.groupBy("name");
		} else {
			// Each order column adds another group-by on name; the column names themselves are not
			// read and no ORDER BY is added.
			for (String column : orderColumns) {
				qb.groupBy("name");
			}
		}

		// Add paging
		qb.offset(page * take).limit(take);

		PreparedQuery<T> query = qb.prepare();
		return mDao.query(query);
	}

	@Override
	public T getById(String IdKey, Object Id) throws SQLException {
		QueryBuilder<T, Integer> qb = mDao.queryBuilder();
		// Matches rows where the column named IdKey equals Id and returns the first one, or null
		// when none match.
		qb.where().eq(IdKey, Id);
		PreparedQuery<T> query = qb.prepare();
		return mDao.queryForFirst(query);
	}

	@Override
	public List<T> getDistinct(String field, Where<T, Integer> where, long page, long take, Boolean ascending,
			String... orderColumns) throws SQLException {

		QueryBuilder<T, Integer> qb = mDao.queryBuilder();
		if (where != null) {
			qb.setWhere(where);
		}
		qb.distinct().selectColumns(field);

		// Add order by
		if (orderColumns.length == 0) {
			qb.orderBy("name", true);
		} else {
			for (String column : orderColumns) {
				qb.orderBy(column, ascending);
			}
		}
		// Add paging
		qb.offset(page * take).limit(take);

		PreparedQuery<T> query = qb.prepare();
		return mDao.query(query);
	}

	@Override
	public List<T> getDistinctGroups(String field, Where<T, Integer> where, long page, long take, Boolean ascending,
			String... orderColumns) throws SQLException {
		QueryBuilder<T, Integer> qb = mDao.queryBuilder();
		if (where != null) {
			qb.setWhere(where);
		}
		// Builds the same query as getDistinct.
		qb.distinct().selectColumns(field);

		// Add order by
		if (orderColumns.length == 0) {
			qb.orderBy("name", true);
		} else {
			for (String column : orderColumns) {
				qb.orderBy(column, ascending);
			}
		}
		// Add paging
		qb.offset(page * take).limit(take);

		PreparedQuery<T> query = qb.prepare();
		return mDao.query(query);
	}

	@Override
	public T getFirst(Where<T, Integer> where) throws SQLException {
		QueryBuilder<T, Integer> qb = mDao.queryBuilder();
		if (where != null) {
			qb.setWhere(where);
		}
		PreparedQuery<T> query = qb.prepare();
		// Returns the first matching row, or null when none match; a null where yields the table's
		// first row.
		return mDao.queryForFirst(query);
	}

	@Override
	public GenericRawResults<String[]> getRawResults(String sql) throws SQLException {
		// Runs the caller's SQL text unchanged; each row arrives as an array of strings, and the
		// results should be closed once read.
		return mDao.queryRaw(sql);
	}

	@Override
	public Where<T, Integer> getWhere() {
		return mDao.queryBuilder().where();
	}

	@Override
	public T update(T entity) throws SQLException
	{
		mDao.update(entity);
		return entity;
	}
}
