/*
 * ORMLite entity for the download_info table, mapped to HttpDownloadDao. Beyond the BaseLoadInfo
 * columns it stores remote_id, end_index and total_size. HttpDownLoadMgr rewrites endIndex and
 * totalSize after each partial response.
 */
package com.lanteMex.lib.load;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = HttpDownloadDao.class, tableName = HttpDownloadInfo.TABLE_NAME)
public class HttpDownloadInfo extends BaseLoadInfo {

    public static final String TABLE_NAME = "download_info";
    private static final long serialVersionUID = 1L;

    public static final String COL_REMOTE_ID = "remote_id";

    /**存放下载的文件的索引值  hashcode*/
    @DatabaseField(columnName = COL_REMOTE_ID)
    public String hashCode;
    /**已经下载完的文件大小 long*/
    @DatabaseField(columnName = "end_index")
    public long endIndex;
    /**该下载文件的大小 long*/
    @DatabaseField(columnName = "total_size")
    public long totalSize;



}
