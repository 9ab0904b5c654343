/*
 * Maps a row of the content_version table through ORMLite, holding a version number, creation
 * text, active flag and file path. toString prints every field as name=value pairs.
 */
package com.talbeno.pocketpill.drugdictionary.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "content_version")
public class ContentVersion  {
	
	/**
	 * id = true makes this the primary key, supplied by the caller and not generated.
	 */
	@DatabaseField(id = true)
	public long id;
	@DatabaseField()
	public String	version_no;
	@DatabaseField()
	public String created_on;
	@DatabaseField(defaultValue="true")
	public boolean isActive;
	@DatabaseField
	public String filePath;
	
	@Override
	public String toString() {
		
		StringBuilder	sb	=	new StringBuilder();
		sb.append("id=").append(this.id);
		sb.append(", ").append("version_no=").append(this.version_no);
		sb.append(", ").append("create_on=").append(this.created_on);
		sb.append(", ").append("isActive=").append(this.isActive);
		sb.append(", ").append("filePath=").append(this.filePath);
		return sb.toString();
	}
}
