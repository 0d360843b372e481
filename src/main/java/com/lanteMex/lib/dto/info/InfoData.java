/*
 * Holds the maxage and timestamp values alongside the parsed Content, mapped by Gson field names.
 */
package com.lanteMex.lib.dto.info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InfoData implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("maxage")
	public long maxage;

	@SerializedName("timestamp")
	public long timestamp;

	@SerializedName("content")
	public Content content;
}
