/*
 * Holder for one string payload, read and written through a getter and setter.
 */
package com.alvotro.vcloud.ui.data;

public class CommonJsonData
{
	String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
