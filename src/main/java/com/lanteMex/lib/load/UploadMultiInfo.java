/*
 * A database row, mapped by ORMLite, that tracks a batch image upload. Path and id lists are
 * stored as single comma-joined strings and split on read. imgPaths holds the paths still to send
 * and is rewritten by the manager as each one is taken. imgAllPaths is written once when the batch
 * is created. uploadToken links the row to the single-file upload now running.
 */
package com.lanteMex.lib.load;

import com.lanteMex.lib.util.StringUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = UploadMultiDao.class, tableName = UploadMultiInfo.TABLE_NAME)
public class UploadMultiInfo extends BaseLoadInfo {

    private static final long serialVersionUID = 1L;

    public static final String PATH_SPLIT = ",";

    public final static String TABLE_NAME = "upload_multi_info";

    public final static String COL_CREATE_TIME = "upload_multi_create_itme";

    public final static String COL_UPLOAD_TOKEN = "upload_multi_upload_token";

    public final static String COL_IMG_PATHS = "upload_multi_image_path";

    public final static String COL_IMG_IDS = "upload_multi_image_id";

    public final static String COL_ALL_IMG_PATHS = "upload_multi_all_image_path";
    
   

    /**
     * Token of the HTTP V2 upload in progress for this batch; 0 means none is running and the next
     * path should be started.
     */
    @DatabaseField(columnName = COL_UPLOAD_TOKEN)
    public long uploadToken;

    @DatabaseField(columnName = COL_CREATE_TIME)
    public long createTime;
    
    @DatabaseField(columnName = COL_IMG_PATHS)
    public String imgPaths;
    
    @DatabaseField(columnName = COL_IMG_IDS)
    public String imgIds;
    
    @DatabaseField(columnName = COL_ALL_IMG_PATHS)
    public String imgAllPaths;
    
    /**
     * Returns null rather than an empty array when imgPaths is null or empty.
     */
    public String[] getPaths() {
        return StringUtil.isNullOrEmpty(imgPaths)? null : imgPaths.split(PATH_SPLIT);
    }
    
    /**
     * The first id is stored without a separator: for example null then "7" gives "7", and a
     * further "9" gives "7,9".
     */
    public void appenImgId(String imgId) {
        if (StringUtil.isNullOrEmpty(this.imgIds)) {
            this.imgIds = imgId;
        } else {
            this.imgIds = this.imgIds + PATH_SPLIT + imgId;
        }
    }
    
    public String[] getImgIds() {
        return StringUtil.isNullOrEmpty(this.imgIds)? null : this.imgIds.split(PATH_SPLIT);
    }
}
