/*
 * Holds the result of an update check: whether a newer version exists, its link, note, type and
 * whether installing it is forced.
 */
package com.alvotro.vcloud.update;

/**
 * 版本相关信息
 */
public class CheckUpdateResultData {
	public static String TYPEAPP = "app";
	public static String TYPEWEB = "web";
	public boolean hasNew;
	public String ver;
	public String link;
	public String type;
	public String note;
	public String[] store;
	public boolean isForced;
}
