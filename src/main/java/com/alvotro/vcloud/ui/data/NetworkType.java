/*
 * One mutable string field, null until set, behind a getter and a setter.
 */
package com.alvotro.vcloud.ui.data;

/**
 * The network type sent to the page, e.g. {"type":"wifi"}.
 */
public class NetworkType
{
	private String type;
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
