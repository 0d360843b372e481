/*
 * Has no setters and no constructor, so server and port stay null and 0 unless filled some other
 * way.
 */
package com.alvotro.vcloud.ui.data;

/**
 * The stream server's reply to the upload address query: host and port of the live upload server.
 */
public class UploadUrlData
{
	private String server;
	
	private int port;
	
	public String getServer() {
		return server;
	}

	public int getPort() {
		return port;
	}
}
