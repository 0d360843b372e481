/*
 * Pairs a numeric rid with a groupList string in public fields.
 */
package com.alvotro.vcloud.ui.data;

public class RepostMsgData
{
	public long rid;
	public String groupList;
}
