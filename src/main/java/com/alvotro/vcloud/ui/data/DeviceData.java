/*
 * Write-only holder: one private field set through its setter, with no getter.
 */
package com.alvotro.vcloud.ui.data;

/**
 * The device id sent to the page.
 */
public class DeviceData
{
	private String deviceIID;
	
	public void setDeviceIID(String deviceIID) {
		this.deviceIID = deviceIID;
	}
}
