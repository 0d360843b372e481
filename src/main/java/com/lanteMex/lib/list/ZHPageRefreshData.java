/*
 * Extends the paged data type with a last-modified time and a modified flag, read from the
 * serialized keys named in the annotations.
 */
package com.lanteMex.lib.list;

import com.google.gsons.annotations.SerializedName;

public class ZHPageRefreshData<K,T> extends ZHPageData<K,T> {
	private static final long serialVersionUID = -5531592276646038853L;
	@SerializedName("lastmodify")
	public long lastModify;
	@SerializedName("ismodified")
	public boolean isModified;

}
