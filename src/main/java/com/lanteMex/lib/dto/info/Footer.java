/*
 * Models a footer link with display text and a target URL, and renders it as one HTML anchor.
 */
package com.lanteMex.lib.dto.info;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Footer implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("text")
	public String text;

	@SerializedName("url")
	public String url;
	
	public StringBuilder toHtml(StringBuilder sb) {
		if (sb == null) sb = new StringBuilder();
		// Both values are HTML-encoded, and a null value is formatted as the text null. The
		// leading space separates consecutive anchors.
		String urlString = String.format(" <a href=\"%s\">%s</a>",encode(url),encode(text));
		sb.append(urlString);
		return sb;
	}

	private static String encode(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}
}
