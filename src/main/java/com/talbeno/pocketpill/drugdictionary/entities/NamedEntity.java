package com.talbeno.pocketpill.drugdictionary.entities;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;

import java.util.Comparator;

/**
 * Base for named rows: _id is the primary key and Name the column.
 */
public class NamedEntity {

	/** By name, in case-sensitive natural string order; assumes no name is null. */
	public static final Comparator<NamedEntity> BY_NAME = new Comparator<NamedEntity>() {
		@Override
		public int compare(NamedEntity o1, NamedEntity o2) {
			return o1.getName().compareTo(o2.getName());
		}
	};

	public static final String ID_FIELD_NAME = "_id";
	
	public final static String GENERIC = "generic";

	public final static String BRANDS = "brands";

	@DatabaseField(id = true)

	public long	_id;

	@DatabaseField(columnName = "Name")

	public String	name;

	
	/**
	 * Not persisted; starts as a single space until setType is called.
	 */
	public String	mType	=	" ";

	@Override
	public boolean equals(Object obj) {
		super.equals(obj);
		// Same id and same name, either of which may be null; anything not a NamedEntity differs.
		return obj instanceof NamedEntity && get_id() == ((NamedEntity) obj).get_id()
				&& TextUtils.equals(getName(), ((NamedEntity) obj).getName());
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return mType;
	}

	public long get_id() {
		return _id;
	}

	@Override
	public int hashCode() {
		
		// Identity hash, so equal entities can hash differently and hash-based lookups may miss
		// them.
		return super.hashCode();
	}

	public void setName(String mName) {
		this.name = mName;
	}

	public void setType(String mType) {
		this.mType = mType;
	}

	public void set_id(long id) {
		this._id = id;
	}
}
