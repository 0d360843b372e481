/*
 * Serializable bundle of public fields. It holds screen placement and modes, a video link and
 * duration, counts, text metadata and ids. Every field starts at zero or null except fixSize,
 * which starts at 203.
 */
package com.alvotro.vcloud.ui.data;

import java.io.Serializable;

public class PlayerData implements Serializable
{
	public int resourceType;
	public int screenMode;
	public int width;
	public int height;
	public int x;
	public int y;
	public int fixSize = 203;
	public String videoUrl;
	public long mediaDuration;
	public String screenshotLink;
	public int viewCount;
	public int forcusCount;
	public long addTime;
	public String title;
	public String shortContent;
	public String tags;
	public String groupList;
	public long uid;
	public long fileSize;
	public long rid;
	public int videoMode;

	public int status;
};
