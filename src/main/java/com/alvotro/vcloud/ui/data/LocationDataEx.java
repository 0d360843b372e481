/*
 * Wraps a single LocationData under the field location, null until assigned.
 */
package com.alvotro.vcloud.ui.data;

public class LocationDataEx
{
	public LocationData location;
}
