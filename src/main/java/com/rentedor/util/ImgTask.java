/*
 * Video path plus the listener VideoThumbThread calls with its thumbnail.
 */
package com.rentedor.util;

public class ImgTask {
	 public String path;
	    public  VideoThumbThread.ImgLisener lisener;
}
