/*
 * Serializable bundle of public int style fields: resource ids and a color.
 */
package com.lanteMex.lib.webview;

import java.io.Serializable;

public class StyleParam implements Serializable {

  private static final long serialVersionUID = 1L;

  public int leftResId;
  public int rightResId;
  public int color;
  public int titleBgId;
  public int titleBgColorId;

}
