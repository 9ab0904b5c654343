/*
 * Declares the data-access contract for NamedEntity types: counting, paged and ordered listing,
 * distinct-column queries, lookup by a chosen key, create, update and raw SQL. Filters travel as
 * ORMLite Where clauses over Integer ids, which callers can start from getWhere and hand back to
 * the other methods.
 */
package com.talbeno.pocketpill.drugdictionary.db;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.Where;
import com.talbeno.pocketpill.drugdictionary.entities.NamedEntity;

import java.sql.SQLException;
import java.util.List;

public interface EntityRepository<T extends NamedEntity> {

	long count(Where<T, Integer> where) throws SQLException;
	
	long count(Where<T, Integer> where, String DistinctColumn) throws SQLException;
	
	T create(T entity, boolean save) throws SQLException;
	
	int delete(Where<T, Integer> where);
	
	int delete(T entity);
	
	/**
	 * OrmLiteRepository turns page and take into offset page*take and limit take, so page counts
	 * from zero.
	 */
	List<T> get(Where<T, Integer> where, long page, long take, Boolean ascending, String... orderColumns) throws SQLException;
	
	List<T> get(Where<T, Integer> where, String field, Boolean ascending) throws SQLException;

	List<T> getBrDistinct(String field, Where<T, Integer> where, long page, long take, Boolean ascending, String... orderColumns) throws SQLException;
	
	T getById(String IdKey, Object Id) throws SQLException;
	
	List<T> getDistinct(String field, Where<T, Integer> where, long page, long take, Boolean ascending, String... orderColumns) throws SQLException;

	List<T> getDistinctGroups(String field, Where<T, Integer> where, long page, long take, Boolean ascending, String... orderColumns) throws SQLException;
	
	T getFirst(Where<T, Integer> where) throws SQLException;

	GenericRawResults<String[]> getRawResults(String sql) throws SQLException;

	Where<T, Integer> getWhere();
	
	T update(T entity) throws SQLException;
}
