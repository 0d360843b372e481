package com.lanteMex.lib.webview;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WebShare implements Serializable {

  private static final long serialVersionUID = 1L;

  @SerializedName("title")
  public String title = "";

  @SerializedName("description")
  public String description = "";

  @SerializedName("url")
  public String url;

  @SerializedName("image")
  public String imageurl = "";

  /**
   * Appends the description inside an abstract section to the given builder, or to a new one when
   * null; the text is HTML-encoded.
   */
  public StringBuilder toHtml(StringBuilder builder) {
    if (builder == null) {
      builder = new StringBuilder();
    }
    builder.append("<section class=\"abstract\">");
    builder.append(description == null ? null : TextUtils.htmlEncode(description));
    builder.append("</section>");
    return builder;
  }
}
