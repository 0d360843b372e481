/*
 * Holds an uploadServer string plus an integer width and height.
 */
package com.alvotro.vcloud.ui.data;

public class TakePhotoData
{
	public String uploadServer;
	public int    width;
	public int    height;
}
