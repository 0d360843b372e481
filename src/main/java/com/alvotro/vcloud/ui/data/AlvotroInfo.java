/*
 * Public string fields, all null until a caller fills them. Even the coordinates and the version
 * are kept as text.
 */
package com.alvotro.vcloud.ui.data;

/**
 * Device and network facts reported to the page (getDeviceInfo / getAlvotroInfo).
 */
public class AlvotroInfo
{
	public String devid;
	public String imei;
	public String ip;
	public String netStandard;
	public String platformType;
	public String phoneModel;
	public String resolution;
	public String longitude;
	public String latitude;
	public String version;
	public String channel;
}
