/*
 * Bit flags that are OR-ed into an update mask, one flag for each resource field. Every value is a
 * distinct power of two, so any combination can be split back into its flags without overlap, as
 * in TAG | FILE_SIZE = 0x80100.
 */
package com.alvotro.sbm;

public class ResourceMaskType {

    public static final int STATUS = 0x0001;
    public static final int UID = 0x0002;
    public static final int ADD_TIME = 0x0004;
    public static final int RESOURCE_TYPE = 0x0008;
    public static final int TITLE = 0x0010;
    public static final int CONTENT = 0x0020;
    public static final int SHORT_CONTENT = 0x0040;
    public static final int LINK = 0x0080;
    public static final int FILE_SIZE = 0x0100;
    public static final int OPERATOR_UID = 0x0200;
    public static final int IMAGE_SIZE_TYPE = 0x0400;
    public static final int VIDEO_DURATION_TYPE = 0x0800;
    public static final int VIDEO_RESOLUTION_TYPE = 0x01000;
    public static final int MEDIA_DURATION = 0x02000;
    public static final int WIDTH = 0x04000;
    public static final int HEIGHT = 0x08000;
    public static final int LONGITUDE = 0x10000;
    public static final int LATITUDE = 0x20000;
    public static final int SHOT_TIME = 0x040000;
    public static final int SCREENSHOT_LINK = 0x0100000;
    public static final int MIME_TYPE = 0x0200000;
    public static final int ICON = 0x0400000;
    /**
     * Its value 0x80000 sits between SHOT_TIME (0x40000) and SCREENSHOT_LINK (0x100000), even
     * though it is declared after ICON.
     */
    public static final int TAG = 0x0080000;
    public static final int TAGS = 0x4000000;
    public static final int SCREEN_DIRECTION = 0x8000000;
}
