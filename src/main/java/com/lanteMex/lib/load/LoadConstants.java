/*
 * Holds shared load constants: HTTP range header names, a 40 KiB range and block size, media
 * message type codes and UTF-8, plus a lookup from a message type to a file extension.
 */
package com.lanteMex.lib.load;

public class LoadConstants {
	public static final String RANGE_REQ = "Range";
	public static final String RANGE_RES = "Content-Range";
	public static final int RANGE_SIZE = 40 * 1024;
	public static final int MEDIA_TYPE_PICTURE = 0x00020001;
	public static final int MEDIA_TYPE_AUDIO = 0x00020002;
	public static final int MEDIA_TYPE_VIDEO = 0x00020003;
	public static final int MEDIA_TYPE_LOCATION = 0x00020004;
	public final static int IMMessageTypePicture = 0x00020001; // 图片信息
	public final static int IMMessageTypeAudio = 0x00020002; // 音频信息
	public final static int IMMessageTypeVideo = 0x00020003; // 视频信息
	public final static int IMMessageTypeDataAudio = 0x00020005;
	public static final String ENCODING = "UTF-8";
	public static final int BIG_FILE_BLOCK_SIZE = 40 * 1024;


	/**
	 * Both sets of type codes share values, so either set works here; picture gives jpg, both
	 * audio codes give amr, video gives mp4, and any other code, such as MEDIA_TYPE_LOCATION,
	 * gives null.
	 */
	public static String getMediaMessageExt(int meta_type) {
		String ext = null;
		switch (meta_type) {
		case IMMessageTypePicture:
			ext = "jpg";
			break;
		case IMMessageTypeAudio:
		case IMMessageTypeDataAudio:
			ext = "amr";
			break;
		case IMMessageTypeVideo:
			ext = "mp4";
			break;
		
		}
		return ext;
	}
}
