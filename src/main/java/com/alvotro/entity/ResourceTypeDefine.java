/*
 * Integer codes for resource categories. ALL is 0, outside the gap-free range 1 to 9 used by the
 * concrete kinds, so it never collides with one of them.
 */
package com.alvotro.entity;

public class ResourceTypeDefine {
    public static final int ALL = 0;                 //所有类型
    public static final int IMAGE_TYPE = 1;          //图文
    public static final int VIDEO_TYPE = 2;          //小视频
    public static final int AUDIO_TYPE = 3;          //音频
    public static final int PAGE_TYPE = 4;           //页面
    public static final int FILE_TYPE = 5;           //文件
    public static final int LINK_TYPE = 6;           //链接
    public static final int LIVE_TYPE = 7;           //直播
    public static final int VOD_TYPE = 8;            //录播
    public static final int IMAGE_PACKAGE_TYPE = 9;  //图集
}
