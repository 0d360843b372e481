/*
 * Database record for one queued load, mapped to a table through ORMLite field annotations. The
 * token column is generated on insert, so a new instance holds 0 until the manager copies in the
 * value returned by insert. Status holds the state the manager writes: 10 loading, 20 stopped, 30
 * finished, or an error code.
 */
package com.lanteMex.lib.load;

import com.lanteMex.lib.data.OrmDto;
import com.j256.ormlite.field.DatabaseField;

public class BaseLoadInfo extends OrmDto {
	private static final long serialVersionUID = 1L;
	public static final String COL_TOKEN = "ftoken";
	public static final String COL_STATUS = "status";
	public static final String COL_OWNER_ID = "owner_id";
	public static final String COL_FILEPATH = "filpath";
	public static final String COL_PRIORITY = "priority";
	public static final String COL_STATUS_DESC = "status_desc";
	//变量
	@DatabaseField(columnName = COL_TOKEN, generatedId = true)
	public long token;
	@DatabaseField(columnName = COL_STATUS)
	public int status;
	@DatabaseField(columnName = COL_OWNER_ID)
	public long ownerId;
	@DatabaseField(columnName = COL_FILEPATH)
	public String filePath;
	@DatabaseField(columnName = COL_PRIORITY)
	public int priority;
	@DatabaseField(columnName = COL_STATUS_DESC)
	public int statusDesc;
	
	/**
	 * ORMLite builds rows through a no-argument constructor.
	 */
	public BaseLoadInfo(){
	}
	
	@Override
	public String toString() {
		// Only token and status are shown, which is enough to follow a load through the log.
		return String.format("token:%d, status:%d",token,status);
	}
}
