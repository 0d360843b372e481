/*
 * Integer codes for shared content types. Zero is the catch-all and one to nine each name a single
 * kind, so code checks a share's type against these constants.
 */
package com.alvotro.vcloud.ui.data;

public class ShareDataType
{
	public static final int SHARE_TYPE_ALL = 0;   //（0：全部类型 1：图片 2：视频 3:音频 4:网页 5:文件 6:链接 7:直播 8:回放 9 图集）
	public static final int SHARE_TYPE_PIC = 1;
	public static final int SHARE_TYPE_VIDEO = 2;
	public static final int SHARE_TYPE_AUDIO = 3;
	public static final int SHARE_TYPE_PAGE = 4;
	public static final int SHARE_TYPE_FILE = 5;
	public static final int SHARE_TYPE_LInk = 6;
	public static final int SHARE_TYPE_LIVE = 7;
	public static final int SHARE_TYPE_VOD = 8;
	public static final int SHARE_TYPE_IMGPACKAGE = 9;
}
