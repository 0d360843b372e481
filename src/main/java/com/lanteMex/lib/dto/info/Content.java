/*
 * Holds a parsed article and renders it as HTML in two layouts by asking each part to append its
 * markup to one StringBuilder. toHtml builds an article fragment with a recommender block, header,
 * body and tag footer. toHtmlForIm builds a whole page whose inline style lays the text out in
 * fixed-width columns of fixed height. Parts that are null are skipped.
 */
package com.lanteMex.lib.dto.info;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lanteMex.lib.webview.WebShare;

import java.io.Serializable;
import java.util.ArrayList;

public class Content implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final String STYLE_HOR = "swipess-horizontal";
	public static final String STYLE_VER = "swipess-vertical";

	@SerializedName("body")
	public Body body;

	@SerializedName("footer")
	public Footer[] footers;

	@SerializedName("metadata")
	public WebShare metadata;

	@SerializedName("recommend")
	public ArrayList<Recommend> recommend;

	@SerializedName("title")
	public Title title;
	
	public StringBuilder toHtml(StringBuilder sb,int readCount) {
		if (sb == null) sb = new StringBuilder();
		
		// Only the first recommender is rendered; any others are ignored.
		if (recommend != null && recommend.size() > 0) {
			Recommend rmd = recommend.get(0);
			rmd.toHtml(sb);
		}
		
		sb.append("<article class=\"main-article\">");
		
		// readCount is passed through so the header can show the read count.
		if(title != null) sb = title.toHtml(sb, readCount);

		sb.append("<div id=\"body\">");
		if(metadata != null) sb = metadata.toHtml(sb);
		if(body != null) sb = body.toHtml(sb);
		sb.append("</div>");
		
		sb.append("</article>");
		
		if (footers != null && footers.length > 0) {
			sb.append("<div id=\"tags\">");
			sb.append("<footer>");
				sb.append("<section class=\"tags\">");
					sb.append("标签:");
					for (Footer footer : footers) {
						sb = footer.toHtml(sb);
					}
				sb.append("</section>");
			sb.append("</footer>");
			sb.append("</div>");
		}

		
		return sb;
		
	}
	
	
	private static final String HTMLDOC = "<!DOCTYPE html>";
	public String toHtmlForIm(String infoTitle, int cloumnWidth, int height) {
		StringBuilder sb=new StringBuilder(HTMLDOC);
		// The title is HTML-encoded; a null title is written by String.format as the text null.
		sb.append(String.format("<title>%s</title></head><link rel=\"stylesheet\" href=\"mobileinfo.css\" />", infoTitle == null ? null : TextUtils.htmlEncode(infoTitle)));
		sb.append("<style type=\"text/css\">\n");
			sb.append("#swipe-horizontal{\n");
			sb.append("font-size: 100%;\n");
			// Column width and height are in CSS pixels. For example, 320 and 480 give
			// -webkit-column-width:320px and height:480px, so the content flows sideways into
			// extra columns.
			sb.append(String.format("-webkit-column-width:%dpx;\n",cloumnWidth));
			sb.append(String.format("height:%dpx;\n",height));
			sb.append("}\n");
		sb.append("</style>");
		sb.append("<body><div id=\"swipe-horizontal\"><div class=\"container border-gary\"><div class=\"content\">");
			if (recommend != null && recommend.size() > 0) {
				Recommend rmd = recommend.get(0);
				rmd.toHtmlForIm(sb);
			}
			
			if(title != null) sb = title.toHtmlForIm(sb);
			sb.append("<div class=\"boder1 clear\">&nbsp;</div>");
			if(body != null) sb = body.toHtml(sb);

			// Footers here are listed as related articles rather than tags, reusing the same
			// anchor markup.
			if (footers != null && footers.length > 0) {
				sb.append("<div class=\"related_main\">");
				sb.append("<h3>相关文章:</h3>");
				sb.append("<ul>");	
					for (Footer foo : footers) {
						sb = foo.toHtml(sb);
					}
				sb.append("</ul>");	
				sb.append("</div>");
			}
			sb.append("<div style=\"height:20px\">&nbsp;</div>");
			sb.append("</div></div></div></body></html>");
			
			
			
			return sb.toString();
	}
}
