/*
 * Maps one row of the http_upload_info table through ORMLite, with HttpUploadDao as its DAO,
 * describing a file sent in blocks: receiver, name, hash, sizes, block counts, the current block
 * and optional thumb, title and content. toString gives a short log line, and percent turns
 * curBlock and totalBlock into progress.
 */
package com.lanteMex.lib.load;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Locale;

@DatabaseTable(tableName = HttpUploadInfo.TABLE_NAME, daoClass = HttpUploadDao.class)
public class HttpUploadInfo extends BaseLoadInfo {

	public static final String TABLE_NAME = "http_upload_info";
	private static final long serialVersionUID = 1L;
	public static final String COL_CUR_BLOCK = "curBlock";
	public static final int TYPE_CHAT = 0;
	public static final int TYPE_GROUP = 1;
	public static final int TYPE_FEED = 2;
 
	@DatabaseField(columnName = "receiveUid")
    public long receiveUid; 
	@DatabaseField(columnName = "fileName")
	public String fileName;
	@DatabaseField(columnName = "hashCode")
	public String hashCode;
 	@DatabaseField(columnName = "totalSize")
	public long totalSize;
	@DatabaseField(columnName = "totalBlock")
	public long totalBlock;
	@DatabaseField(columnName = COL_CUR_BLOCK)
	public int curBlock;
	@DatabaseField(columnName = "time")
	public long time;
	@DatabaseField(columnName = "dataTime")
	public long dataTime;
	@DatabaseField(columnName = "fileExt")
	public String fileExt;
	
	@DatabaseField(columnName = "type")
    public int type;

	@DatabaseField(columnName = "thumb")
    public String thumb;
	@DatabaseField(columnName = "title")
    public String title;
	@DatabaseField(columnName = "content")
    public String content;
	
	@DatabaseField(columnName = "tagId")
    public long tagId;
	
	@DatabaseField(columnName = "uploadType")
    public int uploadType;
	
	@Override
	public String toString() {
		return String.format(Locale.getDefault(),
				"to:%d, name:%s, size:%d, total block:%d, cur block:%d",
				receiveUid, fileName, totalSize, totalBlock, curBlock);
	}
	

	/**
	 * Progress counts curBlock plus one, or 1 while curBlock is negative, and uses integer
	 * division, so curBlock 4 of totalBlock 10 gives 5*100/10 = 50; a totalBlock of 0 throws
	 * ArithmeticException.
	 */
	public int percent() {
		int blockNO = (curBlock < 0 ? 1 : curBlock + 1);
		int result = (int) (blockNO * 100 / totalBlock);
		return result;
	}

}
