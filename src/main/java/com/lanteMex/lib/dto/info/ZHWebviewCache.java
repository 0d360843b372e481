/*
 * Plain holder for one cached entry: key, times, file path, length and content.
 */
package com.lanteMex.lib.dto.info;

public class ZHWebviewCache {

	public String key;
	public long timestamp;
	public long maxAge;
	public long created;
	public long lastVisted;
	public String filepath;
	public long contentLength;
	public ZHWebviewData content;
	
}
