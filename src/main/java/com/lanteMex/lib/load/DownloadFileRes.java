package com.lanteMex.lib.load;

import java.io.Serializable;

/**
 * Result of one ranged download call; isfinished equal to 1 ends the loop, any other value asks
 * for another range.
 */
public class DownloadFileRes implements Serializable{
	private static final long serialVersionUID = 6241097933750821453L;
	/**1:完成  0：未完成*/
	public int isfinished;
	/**起始位置  int*/
	public int startIndex;
	/**结束位置  int*/
	public int endIndex;
	/**实体内容的最大长度  long*/
	public long contentLength;
	/**该下载文件的大小 long*/
	public long totalSize;
}
