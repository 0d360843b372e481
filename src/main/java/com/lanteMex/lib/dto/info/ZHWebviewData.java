/*
 * Gson-mapped data for a web view page. Its content arrives either as an HTML blob or as
 * structured JSON, alongside optional CSS, script, share metadata, a read count and summary
 * fields.
 */
package com.lanteMex.lib.dto.info;

import com.google.gson.annotations.SerializedName;
import com.lanteMex.lib.util.StringUtil;
import com.lanteMex.lib.webview.WebShare;

import java.io.Serializable;

public class ZHWebviewData implements Serializable {
	private static final long serialVersionUID = 6809418870669507732L;

	@SerializedName("html")
	public ZHWebviewBlob html;

	@SerializedName("json")
	public InfoData json;

	@SerializedName("read_count")
	public int readCount;

	@SerializedName("css")
	public ZHWebviewBlob css;
	
	@SerializedName("js")
	public ZHWebviewBlob js;
	
	@SerializedName("classid")
	public long classId;
	
	@SerializedName("metadata")
	public WebShare weshare;
	
	@SerializedName("picurl")
	public String picurl;
	
	@SerializedName("is_longarticle")
	public int type;
	
	@SerializedName("summary")
	public String summary;
	
	@SerializedName("id")
	public long id;
	
	public boolean hasContent() {
		// Content is present when the HTML blob has a non-empty body, or when the JSON block
		// carries parsed content; either one alone is enough.
		return (html != null && !StringUtil.isNullOrEmpty(html.content)) || (json != null && json.content != null);
	}
	
	public String getJsonHtml(String readTxt,int width,int height){
		// Assumes json and json.content are non-null, the JSON branch that hasContent() checks;
		// readCount is passed through to the rendering.
		return json.content.toHtml(null,readCount).toString();
	}

}
