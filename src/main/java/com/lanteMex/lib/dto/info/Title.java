/*
 * Models an article's header fields and renders them as HTML. It writes either a full header with
 * source, editor, read count, author and time, or two compact lines for the paged layout.
 */
package com.lanteMex.lib.dto.info;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Title implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("editor")
	public String editor;

	@SerializedName("author")
	public String author;

	@SerializedName("title")
	public String title;

	@SerializedName("time")
	public String time;

	@SerializedName("from")
	public String from;

	public StringBuilder toHtml(StringBuilder sb, int readCount) {
		if (sb == null)
			sb = new StringBuilder();
		sb.append("<header>");

		sb.append(String.format("<h1>%s</h1>", encode(title)));

		sb.append("<section class=\"infos\">");
			sb.append(String.format("<span>来源:%s</span>", encode(from)));
			sb.append(String.format("<span>编辑:%s</span>", encode(editor)));
			// The only value not taken from this object; %d formats the caller's count, so 42
			// gives 阅读量:42.
			sb.append(String.format("<span>阅读量:%d</span>", readCount));
			sb.append(String.format("<span>作者:%s</span>", encode(author)));
			sb.append(String.format("<span>%s</span>", encode(time)));
		sb.append("</section>");
		
		sb.append("</header>");

		return sb;

	}

	public StringBuilder toHtmlForIm(StringBuilder sb) {

		if (sb == null)
			sb = new StringBuilder();
		// Only a null source selects the shorter line. An empty source still takes this branch and
		// leaves a trailing gap after the time.
		if (from != null) {
			sb.append(String.format(
					"<div class=\"periodical\">%s</div><div class=\"periodical periodical_div\">%s &nbsp;&nbsp;%s</div>",
					encode(title), encode(time), encode(from)));
		} else {
			sb.append(String
					.format("<div class=\"periodical\">%s</div><div class=\"periodical periodical_div\">%s</div>",
							encode(title), encode(time)));
		}

		return sb;
	}

	private static String encode(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}
}
