/*
 * Maps one row of link_to_template_info, with LinkToTemplateDao as its DAO, adding the link URL
 * and the title, summary and first image that a link conversion fills in.
 */
package com.lanteMex.lib.load;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = LinkToTemplateInfo.TABLE_NAME, daoClass = LinkToTemplateDao.class)
public class LinkToTemplateInfo extends BaseLoadInfo {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "link_to_template_info";
	public static final String COL_LINK_URL = "link_url";
	public static final String COL_IMAGE_URL = "img_url";
	public static final String COL_SUMMARY = "summary";
	public static final String COL_TITLE = "title";
    @DatabaseField(columnName = COL_LINK_URL)
    public String linkUrl;

    /**
     * Holds the thumbnail from LinkConvertResult, stored in the img_url column.
     */
    @DatabaseField(columnName = COL_IMAGE_URL)
    public String linkFirstImg;
    
    @DatabaseField(columnName = COL_SUMMARY)
	public String linkSummary;
    
    @DatabaseField(columnName = COL_TITLE)
	public String linkTitle;	

}
