/*
 * Serializable holder, mapped by Gson names, for a max age, a timestamp and content kept as a raw
 * string.
 */
package com.lanteMex.lib.dto.info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ZHWebviewBlob implements Serializable {

	private static final long serialVersionUID = 1713270520196936437L;
	@SerializedName("maxage")
	public long maxAge;
	@SerializedName("timestamp")
	public long timestamp;
	@SerializedName("content")
	public String content;
	

}
