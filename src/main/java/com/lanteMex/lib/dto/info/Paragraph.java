/*
 * Renders one paragraph as HTML: its encoded text, if not empty, followed by each media item in
 * list order.
 */
package com.lanteMex.lib.dto.info;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lanteMex.lib.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class Paragraph implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("media")
	public ArrayList<Media> media;

	@SerializedName("text")
	public String text;
	
	public StringBuilder toHtml(StringBuilder sb) {
		if(sb == null) sb = new StringBuilder();
		
		// Unlike the other encoders here, text is passed to htmlEncode directly; the empty check
		// keeps null away from it.
		if (!StringUtil.isNullOrEmpty(text)) 
			sb.append(String.format("<p> %s </p>", TextUtils.htmlEncode(text)));
		

		if (media != null && media.size() > 0) 
			for(Media m : media) {
				sb = m.toHtml(sb);
			}
		
		return sb;
	}
}
