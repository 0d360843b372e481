/*
 * Public mutable fields for one item to share, with no logic.
 */
package com.alvotro.vcloud.ui.data;

public class ShareData {

	public String content;
	public String title;
	public String mediaUrl;
	public String thumbUrl;
	public long rid;
	public int type;
	public String groupList;
}
