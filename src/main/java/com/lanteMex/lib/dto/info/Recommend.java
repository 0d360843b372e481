/*
 * Models the person who recommended an article and renders them as HTML. The article page gets a
 * full block with avatar, name and text; the paged layout gets a single name line.
 */
package com.lanteMex.lib.dto.info;

import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Random;

public class Recommend implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String[] COLORS = {"#eac461", "#7dbff1", "#a3ca60"};
	private static final Random RANDOM = new Random(SystemClock.uptimeMillis());

	@SerializedName("uid")
	public long uid;

	@SerializedName("name")
	public String name;

	@SerializedName("logo")
	public String logo;

	@SerializedName("title")
	public String title;

	@SerializedName("text")
	public String text;

	public final static String HOST = "recommend";

	public StringBuilder toHtml(StringBuilder sb) {
		if (sb == null)
			sb = new StringBuilder();
		sb.append("<section class=\"referrer-info\">");
		sb.append("<div class=\"person-info\">");
		// The logo URL becomes the avatar's CSS background image, and the link target is left
		// empty.
		sb.append(String.format(
				"<a class=\"avatar\" style=\"background-image:url(%s);\" href=\"\"></a>",
				encode(logo)));
		sb.append(String.format("<div class=\"name\">推荐人：%s</div>", encode(name)));
		sb.append("</div>");

		sb.append("<div class=\"recent-post\">");
		// Appended without String.format, so a null text is written as the text null by
		// StringBuilder.append.
		sb.append(encode(text));
		sb.append("</div>");
		sb.append("</section>");
		return sb;
	}

	public StringBuilder toHtmlForIm(StringBuilder sb) {
		if (sb == null)
			sb = new StringBuilder();
		// Only the name is shown in this layout.
		sb.append(String.format("<span class=\"tuijian\">推荐人：%s</span>", encode(name)));
		return sb;
	}

	private static String encode(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}
}
