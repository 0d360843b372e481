/*
 * ORMLite entity for the http_upload_info_new table, bound to HttpNewUploadDao. Each row describes
 * one file uploaded in fixed-size blocks: blockSize per block, totalBlocks overall, and curBlock
 * for the last block finished. The COL_ constants name the columns so the DAO can refer to them,
 * as HttpNewUploadDao.update does with COL_CUR_BLOCK.
 */
package com.lanteMex.lib.load;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * daoClass makes ORMLite build HttpNewUploadDao for this entity, so the queries and constructors
 * there serve this table.
 */
@DatabaseTable(daoClass = HttpNewUploadDao.class, tableName = HttpNewUploadInfo.TABLE_NAME)
public class HttpNewUploadInfo extends BaseLoadInfo {

    public static final String TABLE_NAME = "http_upload_info_new";
    private static final long serialVersionUID = 1L;
    public static final String COL_FILE_EXT = "file_extension";
    public static final String COL_TYPE = "filetype";
    public static final String COL_SIZE = "file_size";
    public static final String COL_TIME = "file_duration";
    public static final String COL_HASHCODE = "fhashcde";
    /**
     * blockSize is an int while curBlock and totalBlocks are long, so block counts can go beyond
     * the int range even though a block's size cannot.
     */
    public static final String COL_BLOCK_SIZE = "file_block_size";
    public static final String COL_CUR_BLOCK = "current_block";
    public static final String COL_TOTAL_BLOCK = "total_block";

    public static final int TYPE_PIC = 0x20001;
    public static final int TYE_AUDIO = 0x20002;
    public static final int TYPE_VIDEO = 0x20003;

    /**
     * 文件拓展名
     */
    @DatabaseField(columnName = COL_FILE_EXT)
    public String ext;
    
    /**
     * 图片ID
     */
    @DatabaseField(columnName = "pic_id")
    public String picId;
    
    
    /**
     * 图片URL
     */
    @DatabaseField(columnName = "pic_url")
    public String picUrl;
    
    /**
     * 文件类型
     */
    @DatabaseField(columnName = COL_TYPE)
    public int type;

    /**
     * 文件大小
     */
    @DatabaseField(columnName = COL_SIZE)
    public long size;

    /**
     * 文件时长
     */
    @DatabaseField(columnName = COL_TIME)
    public long time;

    /**
     * 文件哈希值
     */
    @DatabaseField(columnName = COL_HASHCODE)
    public String hashcode;

    /**
     * 每个文件块大小 
     */
    @DatabaseField(columnName = COL_BLOCK_SIZE)
    public int blockSize;

    /**
     * 当前已上传的文件块
     */
    @DatabaseField(columnName = COL_CUR_BLOCK)
    public long curBlock;

    /**
     * 文件总块数
     */
    @DatabaseField(columnName = COL_TOTAL_BLOCK)
    public long totalBlocks;

}
