/*
 * Renders one media item of a paragraph as HTML: a video or an image, then its description.
 */
package com.lanteMex.lib.dto.info;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lanteMex.lib.util.StringUtil;

import java.io.Serializable;

public class Media implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("describe")
	public String describe;

	@SerializedName("url")
	public String url;

	@SerializedName("video_url")
	public String videoUrl;

	public StringBuilder toHtml(StringBuilder sb) {
		if (sb == null)
			sb = new StringBuilder();

		// url must be non-empty for any media element to be written. When videoUrl is also set, a
		// video tag is written instead of the image; a videoUrl alone produces nothing.
		if (!StringUtil.isNullOrEmpty(url))
			if (!StringUtil.isNullOrEmpty(videoUrl)) {
				sb.append(String.format(
						"<video controls><source src=\"%s\" type=\"video/mp4\"></video>", encode(videoUrl)));
			} else {
				sb.append(String.format("<img src=\"%s\"></img>", encode(url)));
			}

		if (!StringUtil.isNullOrEmpty(describe))
			sb.append(String.format("<p> %s </p>", encode(describe)));
		return sb;
	}

	private static String encode(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}
}
