/*
 * Holds an article's summary and paragraphs, and renders the paragraphs in order as HTML appended
 * to a shared builder; the summary is not rendered.
 */
package com.lanteMex.lib.dto.info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Body implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("abstract")
	public String summary;

	@SerializedName("paragraph")
	public ArrayList<Paragraph> paragraph;
	
	public StringBuilder toHtml(StringBuilder sb) {
		if(paragraph == null) return sb;
		if (sb == null) sb = new StringBuilder();
		
		for(Paragraph p : paragraph) {
			sb = p.toHtml(sb);
		}
		return sb;
		
	}
}
